/*
 * Shows a paid claim through the hooks of BaseClaimChildF: loading, comments, close and decline go
 * to the paid-claim calls of mFullDataManager and to the paid comments screen. onDetails keeps the
 * loaded claim for the pay button. Clicks on the pay button reach onClick, which handles only that
 * button and hands every other view to the base class.
 */
package ru.beldador.otk.ui.Fragments.marketClaims;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;

import retrofit2.Call;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.req.AddClaimPaidCommentReq;
import ru.beldador.otk.data.network.req.CloseClaimPaidReq;
import ru.beldador.otk.data.network.res.MessagesRes;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.ui.Fragments.EnumFragments;
import ru.beldador.otk.ui.Fragments.claims.BaseClaimChildF;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.Tools;

/**
 * One paid claim: kind, status, text and the employee in charge, with buttons to close it, decline
 * or return it with a comment, open its comments, and pay it while it waits for payment. The id
 * comes in the "ClaimsId" argument.
 */
public class MarketChildF extends BaseClaimChildF {

    /**
     * Pay button: its listener is set in onCreateView, and its text and visibility are set in
     * onDetails.
     */
    @BindView(R.id.claim_pay)
    Button mPay;

    /**
     * The claim from the last onDetails call; onClick reads its price and number, and the pay
     * button is made visible only after this field is set.
     */
    private MessagesRes mClaim;

    public static MarketChildF newInstance(Bundle args) {
        MarketChildF fragment = new MarketChildF();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view first; mPay is used right after, so it must already be
        // bound when super returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mPay.setOnClickListener(this);
        return view;
    }

    @Override
    protected int layoutId() {
        return R.layout.f_market_child;
    }

    @Override
    protected void loadDetails(String id) {
        mFullDataManager.getClaimPaidDetails(id);
    }

    @Override
    protected void onDetails(MessagesRes claim) {
        mClaim = claim;
        // "3" = waits for payment; the payment needs the claim's number.
        if ("3".equals(claim.claimStatusId) && claim.claimPaidNumber != null && !claim.claimPaidNumber.isEmpty()) {
            // Both conditions must hold; otherwise the button's text and visibility are left
            // unchanged.
            mPay.setText("Оплатить " + Tools.INSTANCE.reFormatNumber(claim.price));
            mPay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.claim_pay) {
            // Opens the payment details with the price as text, the commission from the general
            // info and the claim's number.
            BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenPayDetailsFragment(
                    String.valueOf(mClaim.price), mFullDataManager.mGeneralInfoRes.getPaymentComission(), mClaim.claimPaidNumber));
            // Returning here keeps the base class from also handling this click.
            return;
        }
        super.onClick(v);
    }

    @Override
    protected Object commentsEvent(String id) {
        return new BusProvider.EventOpenMarketCommentFragment(id);
    }

    @Override
    protected Call<NullRes> close(String id) {
        return mFullDataManager.CloseClaimPaid(new CloseClaimPaidReq(id));
    }

    @Override
    protected Call<NullRes> decline(String id, String comment) {
        return mFullDataManager.DeclineAbonentClaimPaid(new AddClaimPaidCommentReq(id, comment));
    }

    @Override
    protected String backStackName() {
        return EnumFragments.FragmentMarketChuld.toString();
    }
}
