/*
 * Shows the accruals for one month: a list of charges plus a header with debt, the amounts due and
 * a pay button. The year and month start from the stored current values in onCreateView, and
 * makeRequest sends them with the user id to the accruals call. A successful non-empty response
 * replaces the list adapter and fills the header. Tapping the month label opens
 * MonthYearPickerDialog; onDateSet rejects months after the current one and otherwise reloads. The
 * pay button and the menu talk to the host through BusProvider events.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.AccrualsReq;
import ru.beldador.otk.data.network.res.AccrualsRes;
import ru.beldador.otk.data.network.types.ChargeServiceDetailType;
import ru.beldador.otk.ui.adapters.payments.AdapterPaymentExpList;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.MonthYearPickerDialog;
import ru.beldador.otk.utils.Tools;

public class OplatF extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Static, so every instance of this fragment shares the selected year and month; onCreateView
     * resets both from preferences.
     */
    private static int mYear;
    private static int mMonth;

    @BindView(R.id.Payments_LL)
    LinearLayout mLinearLayout;
    @BindView(R.id.fragment_payments_tvCurrentMonth)
    TextView mTvCurrentMoth;
    private AdapterPaymentExpList mAdapterEx;
    ExpandableListView mExlistView;
    private FullDataManager mFullDataManager;
    private View mHeaderView;
    private ArrayList<ChargeServiceDetailType> mGroups;
    /**
     * Kept as a field so that the pay button's listener reads the totals of the most recently
     * loaded month when it is clicked.
     */
    AccrualsRes.Totals mChargeTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_pay, container, false);

        // A placeholder adapter; makeRequest swaps in a new one holding the loaded accruals.
        mAdapterEx = new AdapterPaymentExpList(getActivity(), new ArrayList<>());
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        ButterKnife.bind(this, view);

        mTvCurrentMoth.setOnClickListener(this);
        mExlistView = view.findViewById(R.id.fragment_payments_ExpandableListView);
        // The header holds the totals and the pay button. It is part of the list, so it scrolls
        // with the charges.
        mHeaderView = inflater.inflate(R.layout.listitem_payments_header, null);
        mExlistView.addHeaderView(mHeaderView);

        mExlistView.setAdapter(mAdapterEx);

        // Stored preferences supply the starting period. A value that is not numeric makes
        // parseInt throw NumberFormatException here.
        mYear = Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentYear());
        mMonth = Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentMonth());
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Loads the starting month as soon as the view is created.
        makeRequest();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    /**
     * Builds this screen's action bar on every resume and hands it to the host through
     * BusProvider; the menu icon posts EventOpenMenu2.
     */
    private void initActionBar() {
        View actionBar = LayoutInflater.from(getActivity()).inflate(R.layout.main_actionbar, null);
        ((TextView) actionBar.findViewById(R.id.actionbar_title)).setText(R.string.menu_us_charge);

        ImageView menu = actionBar.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
            }
        });

        ImageView actionbarImage = actionBar.findViewById(R.id.actionbar_settings);
        actionbarImage.setVisibility(View.GONE);
        actionbarImage.setImageResource(R.drawable.ic_more_vert_white_24dp);

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(actionBar));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_payments_tvCurrentMonth: {
                MonthYearPickerDialog pd = new MonthYearPickerDialog();
                pd.setListener(this);
                // The dialog takes month before year and opens on the period currently shown.
                pd.setDate(mMonth, mYear);
                pd.show(getFragmentManager(), "MonthYearPickerDialog");
                break;
            }
        }
    }

    /**
     * The snackbar is anchored to the root layout bound from f_pay.
     */
    public void showMessage(String message) {
        Snackbar.make(mLinearLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Requests accruals for mYear and mMonth. The header is hidden while loading and shown again
     * in both callbacks.
     */
    private void makeRequest() {
        mAdapterEx.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        mHeaderView.setVisibility(View.GONE);



        // The month is not zero-padded: year Y and month 3 produce "Y-3-01".
        AccrualsReq request = new AccrualsReq(mFullDataManager.getPreferencesManager().getUserId(), mYear + "-" + mMonth + "-01");
        Call<AccrualsRes> call = mFullDataManager.AccrualsCall(request);
        call.enqueue(new Callback<AccrualsRes>() {
            @Override
            public void onResponse(Call<AccrualsRes> call, Response<AccrualsRes> response) {
                // Only status 200 is treated as success; any other code is reported with its
                // number.
                if (response.code() == 200) {

                        // An empty accrual list leaves the previous list, header and month label
                        // in place and only shows a message.
                        if (response.body().Accruals.size() != 0) {
                            // MONTHS is indexed with mMonth - 1, so months are 1-based here: month
                            // 1 maps to index 0.
                            mTvCurrentMoth.setText(Tools.INSTANCE.getMONTHS()[mMonth - 1] + " " + mYear);
                            ArrayList<AccrualsRes.Accrual> accruals = new ArrayList<>();
                            for (AccrualsRes.Accrual accrual : response.body().Accruals) {
                                accruals.add(accrual);
                            }
                            // The accruals are copied into a new list, and a fresh adapter is set
                            // instead of updating the old one.
                            mAdapterEx = new AdapterPaymentExpList(getActivity(), accruals);
                            mAdapterEx.notifyDataSetChanged();
                            mExlistView.setAdapter(mAdapterEx);
                            mChargeTotal = response.body().Totals;

                            TextView dolg = mHeaderView.findViewById(R.id.listitem_paymentsHeader_dolg);
                            TextView sumToPay = mHeaderView.findViewById(R.id.listitem_paymentsHeader_sumToPay);
                            TextView oplachivaemayaSumma = mHeaderView.findViewById(R.id.listitem_paymentsHeader_oplachivaemayaSumma);

                            Button btnOplatit = mHeaderView.findViewById(R.id.fragment_pay_money);
                            // A positive DebtOrOverpayment is shown in red; zero or a negative
                            // value is shown in blue.
                            if (mChargeTotal.DebtOrOverpayment > 0) {
                                dolg.setTextColor(Color.RED);
                            } else {
                                dolg.setTextColor(Color.BLUE);
                            }
                            dolg.setText(Tools.INSTANCE.reFormatNumber(Float.valueOf(mChargeTotal.DebtOrOverpayment)));

                            sumToPay.setText(Tools.INSTANCE.reFormatNumber(Float.valueOf(mChargeTotal.AccruedTariffNondelivery)));
                            oplachivaemayaSumma.setText(Tools.INSTANCE.reFormatNumber(Float.valueOf(mChargeTotal.AccruedForPayment)));
                            // Payment is offered only when the general info allows it and the
                            // payment mode is 1 or 4; otherwise the button is hidden.
                            if (mFullDataManager.mGeneralInfoRes.getPaymentAllowed() && (mFullDataManager.mGeneralInfoRes.getPaymentMode() == 1 || mFullDataManager.mGeneralInfoRes.getPaymentMode() == 4)) {
                                btnOplatit.setText("Оплатить ");

                                btnOplatit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Passes the amount for payment as text, read from
                                        // mChargeTotal at click time.
                                        openPayDetail(String.valueOf(mChargeTotal.AccruedForPayment));
                                    }
                                });
                            } else {
                                btnOplatit.setVisibility(View.GONE);

                            }
                        } else {
                            showMessage("Начисления за выбранный месяц не найдены");
                        }


                } else {
                    showMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                // Reached after every 200 or non-200 response, so the loading indicator always
                // ends here.
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                mHeaderView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<AccrualsRes> call, Throwable t) {
                // Any transport failure shows the generic unknown-error string; obtaining the
                // manager again can throw the same security exceptions as in onCreateView.
                try {
                    showMessage(FullDataManager.getInstance().getContext().getString(R.string.auth_err_unknown));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                mHeaderView.setVisibility(View.VISIBLE);


            }

        });
    }

    /**
     * Accepts the chosen period only if it is not after the stored current month; otherwise it
     * shows an error and keeps the old period.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // With current year Y and month 5: month 6 of Y is rejected, month 3 of Y+1 is rejected
        // because the year differs, and month 12 of Y-1 is accepted because the first condition
        // fails.
        if (year >= Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentYear())
                && (month > Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentMonth())
                || year != Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentYear()))) {

            showMessage(mFullDataManager.getContext().getString(R.string.incorrect_date));

        } else {
            // The accepted values replace the shared static period before reloading.
            mYear = year;
            mMonth = month;
            makeRequest();
        }
    }

    private void openPayDetail(String amount) {
        // The host opens the payment details screen with the amount, the commission from the
        // general info and an empty third argument.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenPayDetailsFragment(amount, mFullDataManager.mGeneralInfoRes.getPaymentComission(), ""));
    }



}
