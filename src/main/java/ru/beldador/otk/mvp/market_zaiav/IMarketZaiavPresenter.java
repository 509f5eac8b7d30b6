/*
 * Calls the paid-service claims screen makes on its presenter, plus ShowMessage for model answers.
 * The list is asked for by a status string from the network, or by an int status from local
 * storage.
 */
package ru.beldador.otk.mvp.market_zaiav;

import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.ui.adapters.AdapterMarketZaiav;

/**
 * The view is attached with takeView and released with dropView.
 */
public interface IMarketZaiavPresenter {
    void takeView(IMarketZaiavView marketZaiavView);
    void dropView();
    void ShowMessage(String msg);
    void getMarketZaiav(AdapterMarketZaiav mAdapter, String status);
    void getMarketZaiavTypeIntoDb();
    void creMarketClaim(CreateClaimReq createClaimReq);
    void getMarketZaiavInDb(AdapterMarketZaiav mAdapter, int status);
}
