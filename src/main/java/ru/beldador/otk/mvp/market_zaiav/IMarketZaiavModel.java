package ru.beldador.otk.mvp.market_zaiav;

import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.ui.adapters.AdapterMarketZaiav;

/**
 * Paid-service claims: the list (network, then local storage), the claim kinds, and creating one.
 */
public interface IMarketZaiavModel {
    void getMarketZaiav(AdapterMarketZaiav mAdapter, String status);
    void getMarketZaiavTypeIntoDb();
    void creMarketClaim(CreateClaimReq createClaimReq);
    void getMarketZaiavInDb(AdapterMarketZaiav mAdapter, int status);
}
