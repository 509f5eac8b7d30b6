/*
 * Shows a subscriber's meter readings for one month and lets the user pick another month.
 * onCreateView sets up the list adapter and the month label, then initViews reads the year and
 * month from the arguments, and makeRequest sends the readings request. When the reply arrives,
 * generateModels fills the adapter, and EventLoadEnd closes the EventLoadStart posted before the
 * call. Tapping the label opens a month-year picker, and its result goes to onDateSet, which
 * checks it against the stored current period before loading again. Year and month are static
 * fields, so every instance of this fragment shares one selected period.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import ru.beldador.otk.App;
import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.MeterReadingsReq;
import ru.beldador.otk.data.network.res.MeterReadingsRes;
import ru.beldador.otk.data.network.types.ModelCounterHistory;
import ru.beldador.otk.ui.adapters.AdapterPUHistory;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.MonthYearPickerDialog;
import ru.beldador.otk.utils.Tools;

public class CountersHistoryF extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {


    private FullDataManager mFullDataManager;

    /**
     * Static, so a new instance starts from the last selected period unless its arguments carry a
     * year or month.
     */
    private static int mYear;
    /**
     * The month is one-based: makeRequest indexes the months array with mMonth - 1, so it must be
     * 1 to 12 whenever a request is made.
     */
    private static int mMonth;
    private AdapterPUHistory mAdapter;

    @BindView(R.id.Pu_History_LL)
    LinearLayout mLinearLayout;
    @BindView(R.id.fragment_enterPU_tvCurrentMonth)
    TextView tvCurrentMonth;


    public static CountersHistoryF newInstance() {
        return new CountersHistoryF();
    }

    public static CountersHistoryF newInstance(Bundle args) {
        CountersHistoryF fragment = new CountersHistoryF();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_pu_history, container, false);
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        ButterKnife.bind(this, layoutView);
        // The adapter starts empty and is attached before makeRequest, which clears and refills
        // it.
        mAdapter = new AdapterPUHistory(getActivity(), new ArrayList<ModelCounterHistory>());
        ListView listView = layoutView.findViewById(R.id.fragment_pu_history_listview);
        listView.setAdapter(mAdapter);
        tvCurrentMonth.setOnClickListener(this);

        // initViews must run before makeRequest because the label text and the request dates both
        // come from mYear and mMonth.
        initViews();
        makeRequest();

        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();

        initActionBar();
    }

    private void initViews() {
        // Each key is read only when present, and a missing key keeps the static value from the
        // previous selection.
        if (getArguments() != null && getArguments().containsKey("year")) {
            mYear = getArguments().getInt("year");
        }
        if (getArguments() != null && getArguments().containsKey("month")) {
            mMonth = getArguments().getInt("month");
        }
    }

    private void initActionBar() {
        // Builds a new action bar with a title and a back arrow that pops this fragment off the
        // back stack. It hides menu and settings, then posts the bar on the bus for the host to
        // show.
        View customActionBar = LayoutInflater.from(getActivity())
                .inflate(R.layout.main_actionbar, null);
        TextView tvActionBarTitle = customActionBar.findViewById(R.id.actionbar_title);
        tvActionBarTitle.setText("История показаний ПУ");
        customActionBar.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        View imBack = customActionBar.findViewById(R.id.actionbar_back);
        imBack.setVisibility(View.VISIBLE);
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        customActionBar.findViewById(R.id.actionbar_settings).setVisibility(View.GONE);

        BusProvider.EventSetActionBar event = new BusProvider.EventSetActionBar(customActionBar);
        BusProvider.INSTANCE.getInstance().post(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_enterPU_tvCurrentMonth:
                MonthYearPickerDialog dialog = new MonthYearPickerDialog();
                dialog.setListener(this);
                // The picker opens on the period now shown, and its choice comes back through
                // onDateSet because this fragment is its listener.
                dialog.setDate(mMonth, mYear);
                dialog.show(getFragmentManager(), "MonthYearPickerDialog");
                break;
        }

    }

    public void showMessage(String message) {
        Snackbar.make(mLinearLayout, message, Snackbar.LENGTH_LONG).show();
    }


    public void showToast(String message) {
        Toast toast = Toast.makeText(App.getContext(), message,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void makeRequest() {
        // Old rows are cleared before the request, so an empty or failed reply leaves the list
        // empty.
        mAdapter.clear();
        tvCurrentMonth.setText("Показания за " + Tools.INSTANCE.getMONTHS()[mMonth - 1] + " " + mYear);
        mAdapter.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        mFullDataManager
                .CountersCall(new MeterReadingsReq(mFullDataManager.getPreferencesManager().getUserId(), mYear + "-" + mMonth + "-01", mYear + "-" + mMonth + "-01"))
                .enqueue(new Callback<MeterReadingsRes>() {
                    @Override
                    public void onResponse(Call<MeterReadingsRes> call,
                                           Response<MeterReadingsRes> response) {
                        // Every branch here and in onFailure posts EventLoadEnd, so each
                        // EventLoadStart is matched once. A 200 reply with a null body shows
                        // nothing.
                        if (response.code() == 200) {
                            if (response.body() != null)
                                if (response.body().meterReadings.size() != 0) {
                                    mAdapter.addAll(generateModels( response.body().meterReadings));
                                    mAdapter.notifyDataSetChanged();
                                } else showToast("Показания за " + Tools.INSTANCE.getMONTHS()[mMonth - 1] + " " + mYear + " не найдены.");
                        } else {
                            showMessage("Ошибка, код: " + Integer.toString(response.code()));
                        }

                        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                    }

                    @Override
                    public void onFailure(Call<MeterReadingsRes> call, Throwable t) {
                        try {
                            // getInstance declares checked exceptions, hence the try. If one is
                            // thrown it is only printed and no message appears.
                            showMessage(FullDataManager.getInstance().getContext().getString(R.string.auth_err_unknown));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        }

                        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                    }
                });
    }

    /**
     * Builds one model per month by scanning the whole list once for each month value 0 to 11.
     * Groups come out in ascending month order, and empty months are skipped. Readings whose month
     * is outside 0 to 11 are dropped. Example: readings with months 2, 0, 2 give a month-0 model
     * with one reading, then a month-2 model with two.
     */
    private ArrayList<ModelCounterHistory> generateModels(ArrayList<MeterReadingsRes.MeterReading> meterReadings){
        ArrayList<ModelCounterHistory> arrayList = new ArrayList<>();
        for(int i = 0; i<12;i++){
            ArrayList<MeterReadingsRes.MeterReading> tempList = new ArrayList<>();
            for(int x = 0; x<meterReadings.size();x ++){
                MeterReadingsRes.MeterReading mr = meterReadings.get(x);
                // If reading or comparing the month throws, the exception is printed and the
                // reading is skipped for this month value.
                try{if(mr.calculationApplyingMonth==i){
                    tempList.add(mr);
                }}
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            if(tempList.size() >0)
                arrayList.add(new ModelCounterHistory(tempList));
        }
        return arrayList;
    }
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // With stored year Y and month M, any later year is rejected, year Y is accepted only for
        // months up to M, and any earlier year is accepted. On rejection the period stays
        // unchanged. On acceptance it is saved and reloaded.
        if (year >= Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentYear()) && (month > Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentMonth()) || year != Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentYear()))) {
            showMessage(mFullDataManager.getContext().getString(R.string.incorrect_date));
        } else {
            mYear = year;
            mMonth = month;
            makeRequest();
        }
    }
}
