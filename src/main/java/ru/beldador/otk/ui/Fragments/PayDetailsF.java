/*
 * Shows a payment form: a base amount comes from the fragment arguments or is typed by the user,
 * and a percentage surcharge is added to it. The total is shown and recalculated live as the
 * amount changes. Pressing the finish button builds a network call whose kind depends on the
 * payment mode in the general info and on whether a request id was passed, then enqueues it. A 200
 * answer in mode 1 or 4 opens a web activity with the returned payment data and pops this
 * fragment. Any other answer or a failure shows a snackbar. onCreateView must run before the
 * button or watcher fire, since it sets the manager and view fields they read.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.res.PaysDataRes;
import ru.beldador.otk.ui.activities.WebActivity;
import ru.beldador.otk.utils.BusProvider;

public class PayDetailsF extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that onResume can inflate the action bar layout; it is set on attach, before any
        // view exists.
        mContext = activity;
    }

    private Context mContext;
    private FullDataManager mFullDataManager;

    private TextView mSumPay, mProcent, mPaySumm;
    /**
     * Empty when the arguments lack it. A non-blank value locks the amount field and selects the
     * request-specific call variants in getPaysCall.
     */
    private String mZaiavPaidId;

    LinearLayout mLinearLayout;

    public PayDetailsF() {
    }

    /**
     * Percentage text exactly as received in the arguments; setPaySum parses it again on every
     * recalculation.
     */
    private String sProcent;

    private Button mDoneBtn;

    /**
     * initViews reads the string keys "paySum", "procent" and "zaiavPaidId" from this bundle.
     */
    public static PayDetailsF newInstance(Bundle bundle) {
        PayDetailsF fragment = new PayDetailsF();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_pay_details, container, false);
        mLinearLayout = v.findViewById(R.id.coordinator_container);

        try {
            // getInstance declares these two checked exceptions; here they are only printed, and
            // creation goes on.
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        mSumPay = v.findViewById(R.id.sum_pay);
        mProcent = v.findViewById(R.id.procent);
        mPaySumm = v.findViewById(R.id.pay_summ);

        mDoneBtn = v.findViewById(R.id.finish_btn);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time, so the call sends whatever is displayed then,
                // including a total the watcher has just recalculated.
                OpenOptlatView(mPaySumm.getText().toString(), mZaiavPaidId, mSumPay.getText().toString());

            }
        });

        initViews();

        return v;
    }

    /**
     * Total = amount + amount × percent / 100, shown with two decimals. For example, "1000" with
     * percent "1.5" gives 1000 + 15 = 1015. String.format uses the default locale, so the result
     * may read "1015,00", which is why getPaysCall turns commas back into points.
     */
    private void setPaySum(String paySum) {
        // A decimal comma counts as a point; what is still no number (".", nothing) pays 0.
        try {
            Float _sumPay = Float.valueOf(paySum.replace(',', '.'));
            Float _paySumm = _sumPay + _sumPay * Float.valueOf(sProcent) / 100;
            mPaySumm.setText(String.format("%.2f", _paySumm));
        } catch (NumberFormatException e) {
            mPaySumm.setText("0");
        }
    }

    /**
     * Arguments are written into the views before the watcher is attached, so those setText calls
     * do not trigger a recalculation; the explicit setPaySum at the end computes the first total
     * instead.
     */
    private void initViews() {

        if (getArguments() != null) {

            if (getArguments().containsKey("paySum"))
                mSumPay.setText(getArguments().getString("paySum"));

            if (getArguments().containsKey("procent")) {
                sProcent = getArguments().getString("procent");
                mProcent.setText(sProcent + " %");
            }
            if (getArguments().containsKey("zaiavPaidId")) {
                mZaiavPaidId = getArguments().getString("zaiavPaidId");
            } else {
                mZaiavPaidId = "";
            }
            // The amount stays editable unless a request id was given; in that case it is fixed to
            // the amount the caller passed.
            mSumPay.setEnabled(true);
            if (mZaiavPaidId.trim().length() > 0) mSumPay.setEnabled(false);
        }

        mSumPay.addTextChangedListener(sumPayWatcher);

        setPaySum(mSumPay.getText().toString());

    }

    /**
     * Assigned in the instance initializer, so it already exists during construction, long before
     * initViews attaches it.
     */
    private final TextWatcher sumPayWatcher;

    {
        sumPayWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field shows "0" directly rather than going through the parse.
                if (s.length()==0) {
                    mPaySumm.setText("0");
                } else {
                    setPaySum(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        };
    }



    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    private void initActionBar() {
        // A fresh action bar view is inflated on every resume and handed to the host through the
        // event bus; this fragment keeps no reference to it.
        View actionBarLayout = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView tvTitle = actionBarLayout.findViewById(R.id.actionbar_title);
        tvTitle.setText("Оплата долга");

        ImageView imgMenu = actionBarLayout.findViewById(R.id.actionbar_menu);
        imgMenu.setVisibility(View.GONE);
        imgMenu.setImageResource(R.drawable.ic_dehaze_black_24dp);

        View useBack = actionBarLayout.findViewById(R.id.actionbar_back);
        useBack.setVisibility(View.VISIBLE);
        useBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only pops the fragment back stack; nothing on this form is saved.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        View more = actionBarLayout.findViewById(R.id.actionbar_settings);
        more.setVisibility(View.GONE);
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(actionBarLayout));
    }

    /**
     * Mode 1 sends only the total, through GetMarketPaysData when a request id exists or
     * GetPaysData otherwise. Every other mode sends the total, the base amount and a payee prefix
     * through GetTinkofPaysData, with the request id or, failing that, the user's payer code.
     * Commas become points in every amount.
     */
    private Call<PaysDataRes> getPaysCall(String paySumm, String zaiavPaidId, String sumPay) {
        if (mFullDataManager.mGeneralInfoRes.getPaymentMode() == 1) {
            if (zaiavPaidId.trim().length() > 0) {
                return mFullDataManager.GetMarketPaysData(paySumm.replace(',','.'), zaiavPaidId);
            } else {
                return mFullDataManager.GetPaysData(paySumm.replace(',', '.'));
            }
        } else
        {
            // Payee prefix of the payer code: 3 characters when it starts with 2, otherwise 4
            String payTo="";
            // For example, payer code "2345…" starts with 2 and gives "234", while "5123…" gives
            // "5123". A first character that is not a digit makes parseInt throw.
            if (Integer.parseInt(mFullDataManager.getPreferencesManager().getUserPlatKod().substring(0,1)) !=2){
                payTo =mFullDataManager.getPreferencesManager().getUserPlatKod().substring(0,4);
            }else{
                payTo =mFullDataManager.getPreferencesManager().getUserPlatKod().substring(0,3);
            }

            if (zaiavPaidId.trim().length()>0){
                return mFullDataManager.GetTinkofPaysData(paySumm.replace(',','.'),sumPay.replace(',','.'),payTo,zaiavPaidId);
            } else {
                return mFullDataManager.GetTinkofPaysData(paySumm.replace(',','.'),sumPay.replace(',','.'),payTo, mFullDataManager.getPreferencesManager().getUserPlatKod());
            }
        }
    }

    /**
     * The call runs asynchronously; the button returns at once, and the result arrives only in the
     * callback below.
     */
    public void OpenOptlatView(String paySumm, String zaiavPaidId, String sumPay) {

        Call<PaysDataRes> call = getPaysCall(paySumm, zaiavPaidId, sumPay);

        call.enqueue(new Callback<PaysDataRes>() {
            @Override
            public void onResponse(Call<PaysDataRes> call, Response<PaysDataRes> response) {
                // The user may have left this screen before the answer came.
                if (!isAdded()) return;

                // Only HTTP 200 counts as success; any other code, including other 2xx codes, is
                // shown to the user as a number. getPaysCall builds a call for every mode, but
                // only modes 1 and 4 act on the answer here.
                if (response.code()==200){
                    switch (mFullDataManager.mGeneralInfoRes.getPaymentMode()){
                        case 1:
                            startWebPayActivity(response.body());
                            break;

                        case 4:
                            startWebPayActivity(response.body());
                            break;


                        default:
                            showMessage("Прием платежей недоступен");
                            break;
                    }

                } else
                    showMessage("Ошибка, код: " + Integer.toString(response.code()));
            }

            @Override
            public void onFailure(Call<PaysDataRes> call, Throwable t) {
                // Reached on network or conversion errors; the text comes from a string resource
                // through the singleton's context.
                if (!isAdded()) return;
                try {
                    showMessage(FullDataManager.getInstance().getContext().getString(R.string.auth_err_unknown));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only paysData is passed on. After the activity starts, this fragment is popped, so the form
     * is not shown again behind the web page.
     */
    private void startWebPayActivity(PaysDataRes paysDataRes) {
        Intent intent = new Intent(mFullDataManager.getContext(), WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("paysData", paysDataRes.paysData);
        startActivity(intent);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private boolean checkMD5Hash(PaysDataRes paysDataRes) {
        String _MD5Hash = md5Custom( md5Custom(paysDataRes.paysData) + "&" + md5Custom(mFullDataManager.getPreferencesManager().getUserPlatKod()));
        return (paysDataRes.signature.equals(_MD5Hash));
    }

    /**
     * Returns the hex MD5 of the string's default-charset bytes. The signum of 1 makes BigInteger
     * read the digest as unsigned. Because toString(16) drops leading zeros, a digest starting
     * with byte 0x0a yields only 31 digits, and the loop pads it back to 32.
     */
    public static String md5Custom(String st) {
        byte[] digest = new byte[0];
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(st.getBytes());
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BigInteger bigInt = new BigInteger(1,digest);
        String md5Hex = bigInt.toString(16);
        while( md5Hex.length() < 32 ){
            md5Hex = "0" + md5Hex;
        }
        return md5Hex;
    }

    /**
     * Anchored at the layout found in onCreateView, so it works only after the view has been
     * created.
     */
    public void showMessage(String mes) {
        Snackbar.make(mLinearLayout, mes, Snackbar.LENGTH_LONG).show();
    }



}
