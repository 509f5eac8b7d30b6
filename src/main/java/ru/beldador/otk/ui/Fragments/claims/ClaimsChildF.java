package ru.beldador.otk.ui.Fragments.claims;

import android.os.Bundle;

import retrofit2.Call;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.req.AddClaimCommentReq;
import ru.beldador.otk.data.network.req.CloseClaimReq;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.ui.Fragments.EnumFragments;
import ru.beldador.otk.utils.BusProvider;

/**
 * One claim: kind, status, text and the employee in charge, with buttons to close it, decline or
 * return it with a comment, and open its comments. The id comes in the "ClaimsId" argument.
 */
public class ClaimsChildF extends BaseClaimChildF {

    public static ClaimsChildF newInstance(Bundle args) {
        ClaimsChildF fragment = new ClaimsChildF();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return R.layout.f_claims_child;
    }

    @Override
    protected void loadDetails(String id) {
        mFullDataManager.getClaimDetails(id);
    }

    @Override
    protected Object commentsEvent(String id) {
        return new BusProvider.EventOpenClaimCommentFragment(id);
    }

    @Override
    protected Call<NullRes> close(String id) {
        return mFullDataManager.CloseClaim(new CloseClaimReq(id));
    }

    @Override
    protected Call<NullRes> decline(String id, String comment) {
        return mFullDataManager.DeclineAbonentClaim(new AddClaimCommentReq(id, comment));
    }

    @Override
    protected String backStackName() {
        return EnumFragments.FragmentClaimsChuld.toString();
    }
}
