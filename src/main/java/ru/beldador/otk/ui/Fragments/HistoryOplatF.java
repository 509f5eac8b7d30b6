/*
 * Shows one year of payments grouped by calculation month, with a button to switch the year.
 * onCreateView starts from the stored current year, attaches a PayArchiveAdapter and calls
 * makeRequest. makeRequest empties the list, posts EventLoadStart and asks for January to December
 * of mYear. A 200 reply is grouped into one PaymentArchiveItem per month before EventLoadEnd is
 * posted. The year button opens a five-entry dialog, and the choice updates mYear and the button
 * text, then reloads.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.PaymentsReq;
import ru.beldador.otk.data.network.res.PaymentsRes;
import ru.beldador.otk.data.network.types.PaymentArchiveItem;
import ru.beldador.otk.ui.adapters.BaseRecyclerAdapter;
import ru.beldador.otk.ui.adapters.payArchive.PayArchiveAdapter;
import ru.beldador.otk.ui.adapters.payArchive.PayArchiveHolder;
import ru.beldador.otk.ui.adapters.payments.AdapterPaymentHistory;
import ru.beldador.otk.utils.BusProvider;

public class HistoryOplatF extends Fragment implements View.OnClickListener {



    private RecyclerView listItems;
    /**
     * The adapter attached to the RecyclerView; makeRequest replaces its items on every load.
     */
    private BaseRecyclerAdapter<PaymentArchiveItem, PayArchiveHolder> adapter;
    private AdapterPaymentHistory mAdapter;



    private FullDataManager mFullDataManager;
    /**
     * Selected year, shown on mBtnYear and used for both ends of the request range and in every
     * PaymentArchiveItem built from the reply.
     */
    private int mYear;




    @BindView(R.id.fragment_paymentHistory_btnYear)
    Button mBtnYear;
    /**
     * Anchor view for every Snackbar shown by showMessage.
     */
    @BindView(R.id.Payments_History_LL)
    LinearLayout mLinearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.f_pay_history, container, false);
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        ButterKnife.bind(this, layoutView);
        mAdapter = new AdapterPaymentHistory(getActivity(), new ArrayList<>());
        listItems = layoutView.findViewById(R.id.fragment_paymentHistory_listview);
        initList(listItems);
        mBtnYear.setOnClickListener(this);
        // The first year comes from the stored current year in preferences, while the year dialog
        // uses the device clock.
        mYear = Integer.parseInt(mFullDataManager.getPreferencesManager().getCurrentYear());
        mBtnYear.setText(String.valueOf(mYear));

        listItems.setLayoutManager(new LinearLayoutManager(listItems.getContext(), RecyclerView.VERTICAL, false));
        listItems.setHasFixedSize(true);

        adapter = new PayArchiveAdapter();
        // The adapter must be set before makeRequest, which first calls setItems on it.
        listItems.setAdapter(adapter);
        makeRequest();

        return layoutView;
    }

@Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    /**
     * Posts a new action bar on every resume with a title from resources and a menu icon that
     * posts EventOpenMenu2. The settings icon is hidden.
     */
    private void initActionBar() {
        View customActionBar = LayoutInflater.from(getActivity()).inflate(R.layout.main_actionbar, null);
        TextView title = customActionBar.findViewById(R.id.actionbar_title);
        title.setText(R.string.menu_us_sum_money);

        ImageView menu = customActionBar.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
            }
        });

        ImageView settings = customActionBar.findViewById(R.id.actionbar_settings);
        settings.setVisibility(View.GONE);
        settings.setImageResource(R.drawable.ic_more_vert_white_24dp);

        BusProvider.EventSetActionBar event = new BusProvider.EventSetActionBar(customActionBar);
        BusProvider.INSTANCE.getInstance().post(event);
    }

    private void initList(RecyclerView listItems) {



    }

@Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_paymentHistory_btnYear:
                openChoiceYearDialog();
                break;
        }
    }

    private void openChoiceYearDialog() {
        // Lists the device's current calendar year and the four before it, newest first. For year
        // Y the entries are Y, Y-1, Y-2, Y-3 and Y-4.
        final CharSequence[] yearsArray = new CharSequence[5];
        for (int i = 0; i < 5; i++) {
            yearsArray[i] = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(yearsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // item is an index into yearsArray, whose entries are always numeric strings.
                mYear = Integer.valueOf(yearsArray[item].toString());
                mBtnYear.setText(String.valueOf(mYear));
                makeRequest();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void makeRequest() {
        // Clearing first means an empty reply, an error code or a failure leaves no rows from the
        // previous year.
        adapter.setItems(new ArrayList<PaymentArchiveItem>());
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        mFullDataManager
                .PaymentsCall(
                        new PaymentsReq(
                                mFullDataManager.getPreferencesManager().getUserId(),
                                String.valueOf(mYear)+"-01-01",
                                String.valueOf(mYear)+"-12-01"
                        )
                )
                .enqueue(new Callback<PaymentsRes>() {
                    @Override
                    public void onResponse(Call<PaymentsRes> call, Response<PaymentsRes> response) {


                        // Only code 200 is parsed, and any other code is shown in a Snackbar.
                        // Every branch still posts EventLoadEnd, so each load start is matched.
                        if (response.code() == 200) {
                           if(response.body().payments.size()!=0)
                           {
                               // LinkedHashMap keeps months in the order each first appears in the
                               // reply, so groups follow server order and are not sorted. Example:
                               // payments for months 3, 1, 3 give group 3 with two payments, then
                               // group 1 with one.
                               Map<Integer, List<PaymentArchiveItem.PaymentItem>> paymentsByMonth = new LinkedHashMap<>();
                               for (PaymentsRes.Payment payment : response.body().payments) {
                                   List<PaymentArchiveItem.PaymentItem> pList = paymentsByMonth.get(payment.calculationMonth);
                                   if(pList == null)
                                       pList = new ArrayList<>();

                                   // Each entry keeps the payment's date, place and sum, with the
                                   // sum converted by String.valueOf.
                                   pList.add(new PaymentArchiveItem.PaymentItem(payment.paymentDate,payment.paymentPlacement,String.valueOf(payment.sumPayment)));
                                   // Putting the list back matters for a newly seen month. For a
                                   // month already in the map it stores the same list again.
                                   paymentsByMonth.put(payment.calculationMonth, pList);
                               }

                               List<PaymentArchiveItem> items = new ArrayList<>();
                               if(!paymentsByMonth.isEmpty()){
                                   for (Integer monthNumber : paymentsByMonth.keySet()){
                                       List<PaymentArchiveItem.PaymentItem> pList = paymentsByMonth.get(monthNumber);
                                       // Each group carries mYear as read at this point.
                                       items.add(new PaymentArchiveItem(monthNumber, mYear, pList));
                                   }
                               }
                               // setItems replaces the list shown in the RecyclerView.
                               adapter.setItems(items);
                           }

                           else {
                               // A 200 reply with no payments shows this message and leaves the
                               // list empty.
                               showMessage("Оплаты за выбранный период не найдены");
                           }

                        }

                        else {
                            showMessage("Ошибка, код: "+Integer.toString(response.code()));
                        }


                        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                    }

                    @Override
                    public void onFailure(Call<PaymentsRes> call, Throwable t) {
                        try {
                            // getInstance declares checked exceptions. If one is thrown it is only
                            // printed and no Snackbar appears.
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






    public void showMessage(String message) {
        Snackbar.make(mLinearLayout, message, Snackbar.LENGTH_LONG).show();
    }





}
