/*
 * Loads one month of social payments for the current user into a list adapter. The presenter
 * creates the model, and the constructor takes the shared FullDataManager. GetSocPayments clears
 * the adapter, tells the presenter which month is shown and enqueues the request. The callback
 * then either fills the adapter or sends a message to the presenter. Start and end of loading are
 * posted to the event bus around each request.
 */
package ru.beldador.otk.mvp.soc_pay;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.SocialPaymentsReq;
import ru.beldador.otk.data.network.res.SocialPaymentsRes;
import ru.beldador.otk.ui.adapters.payments.AdapterPaymentSocial;
import ru.beldador.otk.utils.BusProvider;

public class SocModel implements ISocModel {

    SocPresenter mPresenter;
    private FullDataManager mFullDataManager;
    private Context mContext;


    public SocModel(SocPresenter presenter) {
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
    public void GetSocPayments(final AdapterPaymentSocial mAdapter, int month, int year) {
        // The adapter is emptied before the request, so the previous month's rows disappear even
        // when the request then fails.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        mPresenter.setShowMonth(month, year);

        // The start and end dates are the same string, built with no zero padding, so month 3
        // gives the year followed by "-3-01". Month and year are used as given, with no range
        // check.
        Call<SocialPaymentsRes> call = mFullDataManager.SocialPaymentsCall(new SocialPaymentsReq(mFullDataManager.getPreferencesManager().getUserId(), year + "-" + month + "-01", year + "-" + month + "-01"));
        call.enqueue(new Callback<SocialPaymentsRes>() {
            @Override
            public void onResponse(Call<SocialPaymentsRes> call, Response<SocialPaymentsRes> response) {
                // Only status 200 counts as success, and an empty payment list is reported to the
                // presenter as no payments found rather than left as a blank list.
                if (response.code() == 200) {
                    if (response.body().getSocialPayments().size() != 0) {
                        mAdapter.addAll(response.body().getSocialPayments());
                    } else {
                        mPresenter.ShowMessage("Выплаты за выбранный месяц не найдены");
                    }
                } else {
                    mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                // EventLoadEnd is posted on every path of both callbacks, matching the
                // EventLoadStart posted before the request was enqueued.
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<SocialPaymentsRes> call, Throwable t) {
                try {
                    mPresenter.ShowMessage(FullDataManager.getInstance().getContext().getString(R.string.auth_err_unknown));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });

    }
}
