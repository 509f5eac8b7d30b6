package ru.beldador.otk.ui.Fragments.marketClaims;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import retrofit2.Call;

import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.data.network.req.CreateClaimReq2;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.mvp.market_zaiav.IMarketZaiavPresenter;
import ru.beldador.otk.mvp.market_zaiav.IMarketZaiavView;
import ru.beldador.otk.mvp.market_zaiav.MarketZaiavPresenter;
import ru.beldador.otk.ui.Fragments.EnumFragments;
import ru.beldador.otk.ui.Fragments.claims.BaseClaimCreateF;
import ru.beldador.otk.utils.BusProvider;

/**
 * Order of a paid service: one of its sub-kinds, which MarketCreateSuperF loaded into the claim
 * dictionary table ("DictType" is the service's id), a description and an optional photo. After the
 * order is saved this screen closes and the list of paid claims opens.
 */
public class MarketCreateF extends BaseClaimCreateF implements IMarketZaiavView {

    MarketZaiavPresenter mPresenter = MarketZaiavPresenter.getInstance();

    public static MarketCreateF newInstance(Bundle args) {
        MarketCreateF fragment = new MarketCreateF();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public IMarketZaiavPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected String kindLabel() {
        return "Вид услуги";
    }

    @Override
    protected String title() {
        return "Заказ услуги";
    }

    @Override
    protected String noDescriptionMessage() {
        return "Введите описание заказа";
    }

    @Override
    protected String noKindMessage() {
        return "Выберите вид услуги";
    }

    @Override
    protected void takePresenterView() {
        mPresenter.takeView(this);
    }

    @Override
    protected void giveBackPresenterView() {
        // Messages go back to the list of paid claims if it is open.
        Fragment list = getActivity().getSupportFragmentManager().findFragmentByTag(EnumFragments.FragmentMarket.toString());
        if (list instanceof IMarketZaiavView) {
            mPresenter.takeView((IMarketZaiavView) list);
        } else {
            mPresenter.dropView();
        }
    }

    @Override
    protected void loadKinds() {
        // The sub-kinds may still be loading; they are shown again when the load ends.
        fillKinds();
    }

    @Override
    protected void showPresenterMessage(String message) {
        mPresenter.ShowMessage(message);
    }

    @Override
    protected void createClaim(CreateClaimReq req) {
        mPresenter.creMarketClaim(req);
    }

    @Override
    protected Call<NullRes> createClaimPhoto(CreateClaimReq2 req) {
        return mFullDataManager.CreateClaimPaidPhoto(req);
    }

    @Override
    protected void onSaved() {
        getActivity().getSupportFragmentManager().popBackStackImmediate(EnumFragments.FragmentMarketCreate.toString(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // A new list over the service grid; it loads the claims when it is created.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.eventOpenMarketSpis());
    }
}
