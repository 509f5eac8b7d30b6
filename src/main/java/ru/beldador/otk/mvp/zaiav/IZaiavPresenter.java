/*
 * Claims presenter contract: attaching one view, relaying messages, and passing the model's four
 * claim operations through with the same arguments.
 */
package ru.beldador.otk.mvp.zaiav;

import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.ui.adapters.AdapterZaiav;

public interface IZaiavPresenter {
    void takeView(IZaiavView zaiavView);
    void dropView();
    void ShowMessage(String msg);
    void getZaiav(AdapterZaiav mAdapter, String status);
    void getZaiavTypeIntoDb();
    void creClaim(CreateClaimReq createClaimReq);
    void getZaiavInDb(AdapterZaiav adapterZaiav, int spin);
}
