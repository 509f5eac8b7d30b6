/*
 * Screen for entering meter readings. CountersPresenter loads the last readings into a list shared
 * with AdapterPUEnter. The save button appears after the first edit, and saving goes through the
 * presenter. The header shows the month from stored preferences. Tapping it opens a month-year
 * picker, whose choice is posted as EventOpenPUHistory for the host to open the history.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.res.MeterReadingsRes;
import ru.beldador.otk.mvp.counters.CountersPresenter;
import ru.beldador.otk.mvp.counters.ICountersPresenter;
import ru.beldador.otk.mvp.counters.ICountersView;
import ru.beldador.otk.ui.adapters.AdapterPUEnter;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.MonthYearPickerDialog;
import ru.beldador.otk.utils.Tools;

public class CounterEnterF extends Fragment implements ICountersView, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Context mContext;
    CountersPresenter mPresenter = CountersPresenter.getInstance();
    /**
     * The same list instance is given to the adapter and to the presenter's load and save calls.
     */
    private ArrayList<MeterReadingsRes.MeterReading> mCounters;
    private AdapterPUEnter mAdapter;

    @BindView(R.id.PU_enter_RL_fragment)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.fragment_enterPU_tvError)
    TextView tvError;
    @BindView(R.id.fragment_enterPU_listview)
    RecyclerView mListView;
    @BindView(R.id.fragment_enterPU_save)
    Button mBtnSave;
    @BindView(R.id.fragment_enterPU_tvCurrentMonth)
    TextView tvCurrentMonth;

    DatePickerDialog.OnDateSetListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pu_enter, container, false);
        ButterKnife.bind(this, view);
        mPresenter.takeView(this);

        mBtnSave.setOnClickListener(this);
        tvCurrentMonth.setOnClickListener(this);
        // Month and year stay 0 if the data manager cannot be created. A stored value that is not
        // a number makes parseInt throw NumberFormatException, which is not caught here.
        int month = 0, year = 0;
        try {
            month = Integer.parseInt(FullDataManager.getInstance().getPreferencesManager().getCurrentMonth());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        try {
            year = Integer.parseInt(FullDataManager.getInstance().getPreferencesManager().getCurrentYear());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // the stored month is 1-based, so as an index into MONTHS it names the next month
        if (month == 12) {
            // Example: a stored 12 with year Y shows MONTHS[0] and Y+1. A stored 5 shows MONTHS[5]
            // with the year unchanged.
            month = 0;
            year++;
        }
        tvCurrentMonth.setText("Ввод показаний за " + Tools.INSTANCE.getMONTHS()[month] + " " + year);

        // список счётчиков
        mCounters = new ArrayList<>();
        mAdapter = new AdapterPUEnter(mCounters);
        mAdapter.setOnEditTextChangeEventListener(new AdapterPUEnter.OnEditTextChangeEventListener() {
            @Override
            public void onTextChanged() {
                // The save button is revealed by any text change in a reading field.
                mBtnSave.setVisibility(View.VISIBLE);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setAdapter(mAdapter);
        // заполняем список счётчиков
        mPresenter.GetLastCounters(mAdapter, mCounters);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    /**
     * Rebuilt on each resume: the menu icon opens the side menu through EventOpenMenu2, while the
     * settings and back controls are hidden.
     */
    @Override
    public void initActionBar() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView txt = view.findViewById(R.id.actionbar_title);
        txt.setText("Ввод показаний ПУ");

        ImageView menu = view.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
            }
        });

        ImageView img = view.findViewById(R.id.actionbar_settings);
        img.setVisibility(View.GONE);
        img.setImageResource(R.drawable.ic_more_vert_white_24dp);
        View v = view.findViewById(R.id.actionbar_back);
        v.setVisibility(View.GONE);


        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_enterPU_save:
                // The presenter gets both the adapter and the list. notifyDataSetChanged then
                // redraws the rows after the save call.
                mPresenter.SaveClick(mAdapter, mCounters);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.fragment_enterPU_tvCurrentMonth:
                MonthYearPickerDialog pd = new MonthYearPickerDialog();
                pd.setListener(this);
                pd.setDate(0,0);
                pd.show(getFragmentManager(), "MonthYearPickerDialog");
                break;
        }
    }

    /**
     * The day is ignored. Year and month are forwarded unchanged on the bus, and the host opens
     * the history for them.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenPUHistory(year,month));
    }

    @Override
    public void showMessage(String message) {
        Snackbar.make(mRelativeLayout, message, Snackbar.LENGTH_LONG).show();
    }


    @Override
    public ICountersPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Lets the presenter replace the header text built in onCreateView.
     */
    @Override
    public void setShowMonth(String showMonth) {
        tvCurrentMonth.setText(showMonth);
    }

    /**
     * Refreshes the list as well, so the rows are redrawn along with the error text.
     */
    @Override
    public void setTvError(String message) {
        tvError.setText(message);
        mAdapter.notifyDataSetChanged();
    }


}
