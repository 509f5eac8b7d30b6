package ru.beldador.otk.mvp.zaiav;

import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.ui.adapters.AdapterZaiav;

/**
 * Claims: the list (network, then local storage), the claim kinds, and creating a claim.
 */
public interface IZaiavModel {
    void getZaiav(AdapterZaiav mAdapter, String status);
    void getZaiavTypeIntoDb();
    void creClaim(CreateClaimReq createClaimReq);
    void getZaiavInDb(AdapterZaiav adapterZaiav, int spin);
}
