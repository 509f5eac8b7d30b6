/*
 * Lists social payments for one month. On view creation the fragment binds its views, registers
 * itself with the shared SocPresenter and asks it to load payments for the month and year stored
 * in preferences into an adapter that starts empty. Tapping the month label opens a month/year
 * picker seeded with the last accepted period. onDateSet rejects periods after the stored current
 * month and otherwise stores the pick and reloads. setShowMonth and showMessage are the ISocView
 * methods through which the label and messages are updated.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.mvp.soc_pay.ISocPresenter;
import ru.beldador.otk.mvp.soc_pay.ISocView;
import ru.beldador.otk.mvp.soc_pay.SocPresenter;
import ru.beldador.otk.ui.adapters.payments.AdapterPaymentSocial;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.MonthYearPickerDialog;
import ru.beldador.otk.utils.Tools;

public class SocOplF extends Fragment implements ISocView, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    private Context mContext;
    private FullDataManager mFullDataManager;
    DatePickerDialog.OnDateSetListener listener;
    /**
     * The last accepted period; it is seeded from preferences and passed to the picker as its
     * starting value.
     */
    int mYear, mMonth;

    @BindView(R.id.Social_LL)
    LinearLayout mLinearLayout;

    @BindView(R.id.fragment_payment_social_tvCurrentMonth)
    TextView tvCurrentMonth;

    /**
     * A shared instance rather than one per fragment; takeView in onCreateView points it at this
     * fragment.
     */
    SocPresenter mPresenter = SocPresenter.getInstance();
    private AdapterPaymentSocial mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_pay_social, container, false);

        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Must run before tvCurrentMonth or mLinearLayout is used, since both are filled by this
        // binding.
        ButterKnife.bind(this, v);

        mPresenter.takeView(this);

        // The presenter receives this adapter in GetSocPayments and fills it, so the list starts
        // empty.
        mAdapter = new AdapterPaymentSocial(mContext, new ArrayList<>());

        ListView listView = v.findViewById(R.id.fragment_payment_social_listview);
        listView.setAdapter(mAdapter);

        tvCurrentMonth.setOnClickListener(this);
        // The stored year and month are text; parseInt throws if either is not a number.
        mYear = Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentYear());
        mMonth = Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentMonth());

        mPresenter.GetSocPayments(mAdapter,mMonth, mYear);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    @Override
    public void initActionBar() {
        View actionBarLayout = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);
        TextView tvTitle = actionBarLayout.findViewById(R.id.actionbar_title);
        tvTitle.setText("Социальные выплаты");

        ImageView imgMenu = actionBarLayout.findViewById(R.id.actionbar_menu);
        imgMenu.setVisibility(View.VISIBLE);
        imgMenu.setImageResource(R.drawable.ic_dehaze_black_24dp);
        // The menu icon only posts an event; opening the menu is left to the bus subscriber.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
            }
        });

        ImageView more = actionBarLayout.findViewById(R.id.actionbar_settings);
        more.setVisibility(View.GONE);
        more.setImageResource(R.drawable.ic_more_vert_white_24dp);
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(actionBarLayout));

    }

    @Override
    public void onClick(View v) {
        // Only the month label is registered for clicks, so it is the only case handled.
        switch (v.getId()) {
            case R.id.fragment_payment_social_tvCurrentMonth:

                MonthYearPickerDialog pd = new MonthYearPickerDialog();
                pd.setListener(this);
                pd.setDate(mMonth, mYear);
                pd.show(getFragmentManager(), "MonthYearPickerDialog");
                break;
        }
    }

    @Override
    public ISocPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showMessage(String mes) {
        Snackbar.make(mLinearLayout, mes, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A pick is rejected when its year is later than the current one, or when it is the same
        // year with a later month. With a current month of 5: month 6 of the same year is
        // rejected, month 5 is accepted, any month of the next year is rejected, and all earlier
        // years are accepted.
        if (year >= Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentYear()) && (month > Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentMonth()) || year != Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentYear())))
        {
            showMessage(mFullDataManager.getContext().getString(R.string.incorrect_date));
            return;
        }

        // The fields change only after the check passes, so a rejected pick keeps the previous
        // period for the next time the picker opens.
        mYear = year;
        mMonth = month;
        mPresenter.GetSocPayments(mAdapter,month, year);
    }

    @Override
    public void setShowMonth(int month, int year) {
        // Month is 1-based here: month - 1 indexes MONTHS, so 1 gives the first name, and 0 would
        // throw ArrayIndexOutOfBoundsException.
        tvCurrentMonth.setText(Tools.INSTANCE.getMONTHS()[month - 1] + " " + year);
    }
}
