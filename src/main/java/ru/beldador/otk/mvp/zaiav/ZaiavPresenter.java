/*
 * Process-wide singleton, created eagerly, that keeps at most one attached claims view and
 * forwards each list, kind and create request unchanged to the model built in its constructor.
 * Screens hand it over with takeView, so a later screen replaces an earlier one until dropView
 * clears it.
 */
package ru.beldador.otk.mvp.zaiav;

import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.ui.adapters.AdapterZaiav;

public class ZaiavPresenter implements IZaiavPresenter {
    private static ZaiavPresenter ourInstance = new ZaiavPresenter();

    public static ZaiavPresenter getInstance() {
        return ourInstance;
    }

    /**
     * Null after dropView; ShowMessage checks it before use.
     */
    private IZaiavView mView;
    private IZaiavModel mModel;

    /**
     * Private, so getInstance is the only way to reach this presenter and its model.
     */
    private ZaiavPresenter() {
        mModel = new ZaiavModel(this);
    }

    @Override
    public void takeView(IZaiavView zaiavView) {
        mView = zaiavView;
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
    public void getZaiav(AdapterZaiav mAdapter, String status) {
        mModel.getZaiav(mAdapter, status);
    }

    @Override
    public void getZaiavTypeIntoDb() {
        mModel.getZaiavTypeIntoDb();
    }

    @Override
    public void creClaim(CreateClaimReq createClaimReq) {
        mModel.creClaim(createClaimReq);
    }

    @Override
    public void getZaiavInDb(AdapterZaiav adapterZaiav, int spin) {
        mModel.getZaiavInDb(adapterZaiav, spin);
    }
}
