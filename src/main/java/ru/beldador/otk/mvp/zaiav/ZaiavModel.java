/*
 * Keeps the claims and the claim type dictionary in the local database in step with the server,
 * and shows claims through an adapter. getZaiav downloads claims for a status, carries over
 * locally kept flags, rewrites the claim table and then reloads the adapter from the database.
 * getZaiavInDb refills the adapter from the database alone, getZaiavTypeIntoDb replaces the
 * dictionary table, and creClaim sends a new claim. Each network method posts EventLoadStart
 * before enqueueing and EventLoadEnd in every callback branch, and errors reach the presenter as
 * messages.
 */
package ru.beldador.otk.mvp.zaiav;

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
import ru.beldador.otk.ui.adapters.AdapterZaiav;
import ru.beldador.otk.utils.BusProvider;

public class ZaiavModel implements IZaiavModel {
    ZaiavPresenter mPresenter;
    private FullDataManager mFullDataManager;
    private Context mContext;
    private ClaimModelDao mClaimDao;
    private ClaimDictModelDao mClaimDictDao;
    public ZaiavModel(ZaiavPresenter presenter) {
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
    public void getZaiav(final AdapterZaiav mAdapter, final String status) {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        // The DAO field is set at call time and read later inside the callback.
        mClaimDao = mFullDataManager.getDaoSession().getClaimModelDao();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        Call<ClaimsRes> call = mFullDataManager.Claims(status);
        call.enqueue(new Callback<ClaimsRes>() {
            @Override
            public void onResponse(Call<ClaimsRes> call, Response<ClaimsRes> response) {
                if (response.code() == 200) {
                    try {
                        // position counts every claim in response order starting at 1, whether
                        // stored or not. A new claim that is third in the response gets position
                        // flag 3, while a stored claim keeps its old flags.
                        int position = 1;
                        List<ClaimModel> mClaimList = new ArrayList<>();
                        for (ClaimsRes.Claim claim : response.body().claims) {
                            ClaimModel claimModel = new ClaimModel(claim);
                            // keep the local flags of a claim that is already stored
                            List<ClaimModel> claimExist = mFullDataManager.getClaim(String.valueOf(claim.id));
                            if (!claimExist.isEmpty()) {
                                claimModel.setDeleteFlag(claimExist.get(0).getDeleteFlag());
                                claimModel.setPositionFlag(claimExist.get(0).getPositionFlag());
                            } else {
                                claimModel.setPositionFlag(position);
                            }
                            position++;
                            mClaimList.add(claimModel);
                        }
                        // The delete must follow the loop, because the lookups above read the
                        // stored rows and deleting first would lose every kept delete and position
                        // flag. Claims missing from the new response are dropped here.
                        mFullDataManager.deleteAllClaims();
                        mClaimDao.insertOrReplaceInTx(mClaimList);
                    } catch (NullPointerException e) {
                        mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                    }

                    mAdapter.clear();
                    List<ClaimModel> mClaimList;
                    // The adapter is refilled from the database even after a parse error, so it
                    // then shows whatever the table still holds. A blank or whitespace-only status
                    // shows all claims; any other status shows only matching claims.
                    if (status.trim().isEmpty()) {
                        mClaimList  = mFullDataManager.getClaimModelListFromDatabase();
                    } else {
                        mClaimList  = mFullDataManager.getClaimByStatus(status);
                    }
                    mAdapter.addAll(mClaimList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<ClaimsRes> call, Throwable t) {
                // A failure of the call itself is reported with a fixed text, and nothing from the
                // Throwable is shown.
                mPresenter.ShowMessage("Ошибка, код: badddddd!");
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });

    }

    @Override
    public void getZaiavTypeIntoDb() {
        mClaimDictDao = mFullDataManager.getDaoSession().getClaimDictModelDao();

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        Call<List<ClaimDictRes>> call = mFullDataManager.ClaimDicts();
        call.enqueue(new Callback<List<ClaimDictRes>>() {
            @Override
            public void onResponse(Call<List<ClaimDictRes>> call, Response<List<ClaimDictRes>> response) {
                if (response.code() == 200) {
                    try {
                        List<ClaimDictModel> mClaimDictModelList = new ArrayList<>();
                        // The old dictionary is deleted before the body is read, so a null body
                        // reaches the catch with the table already empty.
                        mFullDataManager.deleteAllClaimDict();
                        for (ClaimDictRes res : response.body()) {
                            mClaimDictModelList.add(new ClaimDictModel(res));
                        }
                        // insertOrReplaceInTx writes the whole list in one transaction.
                        mClaimDictDao.insertOrReplaceInTx(mClaimDictModelList);
                    } catch (NullPointerException e) {
                        mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                    }

                } else {
                    mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<List<ClaimDictRes>> call, Throwable t) {
                mPresenter.ShowMessage("Ошибка, код: 123");
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    @Override
    public void creClaim(CreateClaimReq createClaimReq) {
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        Call<NullRes> call = mFullDataManager.CreateClaim(createClaimReq);
        call.enqueue(new Callback<NullRes>() {
            @Override
            public void onResponse(Call<NullRes> call, Response<NullRes> response) {
                // Only the status code is checked; the response body is not examined.
                if (response.code() == 200) {
                    mPresenter.ShowMessage("Заявка сохранена");
                } else {
                    mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<NullRes> call, Throwable t) {
                mPresenter.ShowMessage("Ошибка: " + t.getMessage());
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    @Override
    public void getZaiavInDb(AdapterZaiav adapterZaiav, int spin) {
        adapterZaiav.clear();
        adapterZaiav.notifyDataSetChanged();
        // Load start and end are posted around a synchronous database read, so both events go out
        // within this call.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        // -1 selects every stored claim. Any other value is turned into its decimal string and
        // used as the status, so 2 becomes "2".
        if (spin == -1) {
            adapterZaiav.addAll(mFullDataManager.getClaimModelListFromDatabase());
        } else {
            adapterZaiav.addAll(mFullDataManager.getClaimByStatus(String.valueOf(spin)));
        }
        adapterZaiav.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
    }
}
