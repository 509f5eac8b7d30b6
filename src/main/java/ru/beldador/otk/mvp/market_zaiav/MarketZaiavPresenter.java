/*
 * Eagerly created process-wide singleton that holds at most one attached view and passes each
 * paid-claims request, unchanged, to a model it builds once and binds to itself. Screens attach
 * with takeView and detach with dropView, and messages reach a screen only through ShowMessage.
 */
package ru.beldador.otk.mvp.market_zaiav;

import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.ui.adapters.AdapterMarketZaiav;

public class MarketZaiavPresenter implements IMarketZaiavPresenter {
    private static MarketZaiavPresenter ourInstance = new MarketZaiavPresenter();

    public static MarketZaiavPresenter getInstance() {
        return ourInstance;
    }

    /**
     * Null while no screen is attached; takeView replaces any earlier view rather than keeping
     * several.
     */
    private IMarketZaiavView mView;
    private IMarketZaiavModel mModel;

    /**
     * Private, so getInstance is the only way to reach this presenter and its single model.
     */
    private MarketZaiavPresenter() {
        mModel = new MarketZaiavModel(this);
    }

    @Override
    public void takeView(IMarketZaiavView marketZaiavView) {
        mView = marketZaiavView;
    }

    @Override
    public void dropView() {
        mView = null;
    }

    /**
     * Model callbacks may answer after the view was dropped; the message is then not shown.
     */
    @Override
    public void ShowMessage(String msg) {
        if (mView != null) {
            mView.showMessage(msg);
        }
    }

    @Override
    public void getMarketZaiav(AdapterMarketZaiav mAdapter, String status) {
        mModel.getMarketZaiav(mAdapter, status);
    }

    @Override
    public void getMarketZaiavTypeIntoDb() {
        mModel.getMarketZaiavTypeIntoDb();
    }

    @Override
    public void creMarketClaim(CreateClaimReq createClaimReq) {
        mModel.creMarketClaim(createClaimReq);
    }

    @Override
    public void getMarketZaiavInDb(AdapterMarketZaiav mAdapter, int status) {
        mModel.getMarketZaiavInDb(mAdapter, status);
    }
}
