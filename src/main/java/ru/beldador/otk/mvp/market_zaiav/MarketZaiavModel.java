/*
 * Syncs claims and the claim dictionary between the server and the local database, and shows
 * claims in a market claim adapter. Each operation posts a load-start event on the bus and a
 * load-end event once done. Non-200 responses and failed calls are reported through the presenter.
 * getMarketZaiav merges server claims into the database and then reads the adapter rows back from
 * it, while getMarketZaiavInDb reads the database alone. getMarketZaiavTypeIntoDb replaces the
 * stored dictionary, and creMarketClaim sends a new claim. The DAO fields are fetched from the
 * data manager's session by the operation that needs them.
 */
package ru.beldador.otk.mvp.market_zaiav;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.data.network.res.ClaimDictRes;
import ru.beldador.otk.data.network.res.ClaimsRes;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.data.storage.models.ClaimDictModel;
import ru.beldador.otk.data.storage.models.ClaimDictModelDao;
import ru.beldador.otk.data.storage.models.ClaimModel;
import ru.beldador.otk.data.storage.models.ClaimModelDao;
import ru.beldador.otk.ui.adapters.AdapterMarketZaiav;
import ru.beldador.otk.utils.BusProvider;

public class MarketZaiavModel implements IMarketZaiavModel {
    MarketZaiavPresenter mPresenter;
    private FullDataManager mFullDataManager;
    private Context mContext;
    private ClaimModelDao mClaimDao;
    private ClaimDictModelDao mClaimDictDao;

    public MarketZaiavModel(MarketZaiavPresenter presenter) {
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        mContext = mFullDataManager.getContext();
        this.mPresenter = presenter;
    }

    @Override
    public void getMarketZaiav(final AdapterMarketZaiav mAdapter, final String status) {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        // The claim DAO is fetched on each call; the response callback below writes the merged
        // list through it.
        mClaimDao=mFullDataManager.getDaoSession().getClaimModelDao();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());

        mFullDataManager.ClaimsPaid(status).enqueue(new Callback<ClaimsRes>() {
            @Override
            public void onResponse(Call<ClaimsRes> call, Response<ClaimsRes> response) {
                if (response.code()==200) {
                    try {
                        List<ClaimModel> claimModelList = new ArrayList<ClaimModel>();

                        // keep the stored flags of claims already known locally
                        int i=1;
                        for (ClaimsRes.Claim claim : response.body().claims) {
                            ClaimModel c =new ClaimModel(claim);
                            // Stored claims are looked up by the id as a string; only the first
                            // match supplies the flags.
                            List<ClaimModel> cml = mFullDataManager.getClaim(String.valueOf(claim.id));
                            if (!cml.isEmpty()) {
                                c.setDeleteFlag(cml.get(0).getDeleteFlag());
                                c.setPositionFlag(cml.get(0).getPositionFlag());
                            }
                            else{
                                c.setPositionFlag(i);
                            }
                            claimModelList.add(c);
                            i++;
                        }
                        // The stored claims are dropped only once their flags were read above,
                        // and only on status 200, so a failed request leaves them as they were.
                        mFullDataManager.deleteAllClaims();
                        mClaimDao.insertOrReplaceInTx(claimModelList);
                    } catch (NullPointerException e) {
                        mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                    }

                    // Rows come from the database, not the response, so they carry the merged
                    // flags. A blank or whitespace-only status selects all claims; any other
                    // status filters by it.
                    mAdapter.clear();
                    List<ClaimModel> cml;
                    if (status.trim().isEmpty())
                        cml = mFullDataManager.getClaimModelListFromDatabase();
                    else
                        cml = mFullDataManager.getClaimByStatus(status);
                    mAdapter.addAll(cml);
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<ClaimsRes> call, Throwable t) {
                mPresenter.ShowMessage("Ошибка, код: " + "badddddd!");
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });

    }

    @Override
    public void getMarketZaiavTypeIntoDb() {
        // The dictionary DAO is set before the request so the callback can insert through it.
        mClaimDictDao=mFullDataManager.getDaoSession().getClaimDictModelDao();

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        mFullDataManager.ClaimDicts().enqueue(new Callback<List<ClaimDictRes>>() {
            @Override
            public void onResponse(Call<List<ClaimDictRes>> call, Response<List<ClaimDictRes>> response) {
                if (response.code()==200) {
                    try {
                        List<ClaimDictModel> claimDictModelList = new ArrayList<ClaimDictModel>();
                        // On 200 the stored dictionary is replaced as a whole: the table is
                        // cleared, then each response entry is converted and inserted in one
                        // transaction.
                        mFullDataManager.deleteAllClaimDict();
                        for (ClaimDictRes claim : response.body()) {
                            ClaimDictModel c =new ClaimDictModel(claim);
                            claimDictModelList.add(c);
                        }
                        mClaimDictDao.insertOrReplaceInTx(claimDictModelList);
                    } catch (NullPointerException e) {
                        mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                    }
                }
                else {
                    mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<List<ClaimDictRes>> call, Throwable t) {
                mPresenter.ShowMessage("Ошибка, код: " + "123");
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    @Override
    public void creMarketClaim(CreateClaimReq createClaimReq) {
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        // Only the status code is checked; the NullRes body is not read.
        mFullDataManager.CreateClaimPaid(createClaimReq).enqueue(new Callback<NullRes>() {
            @Override
            public void onResponse(Call<NullRes> call, Response<NullRes> response) {


                if (response.code()==200) {
                    mPresenter.ShowMessage("Заявка сохранена");
                }
                else {
                    mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<NullRes> call, Throwable t) {
                // On a transport failure the message carries the exception's own text.
                mPresenter.ShowMessage("Ошибка: " + t.getMessage());
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    @Override
    public void getMarketZaiavInDb(AdapterMarketZaiav mAdapter, int status) {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        List<ClaimModel> cml;
        // -1 selects all claims. Any other value becomes its decimal string, so 3 gives "3", and
        // goes to getClaimByStatus, the same lookup getMarketZaiav uses for a non-blank status.
        if (status==-1)
            cml = mFullDataManager.getClaimModelListFromDatabase();
        else
            cml = mFullDataManager.getClaimByStatus(String.valueOf(status));

        mAdapter.addAll(cml);
        mAdapter.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
    }

}
