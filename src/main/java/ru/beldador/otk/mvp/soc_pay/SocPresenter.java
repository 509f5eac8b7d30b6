package ru.beldador.otk.mvp.soc_pay;

import ru.beldador.otk.ui.adapters.payments.AdapterPaymentSocial;

/**
 * Process-wide singleton created eagerly. Its constructor builds the model, which fetches the data
 * manager when this class loads.
 */
public class SocPresenter implements ISocPresenter {
    private static SocPresenter ourInstance = new SocPresenter();

    public static SocPresenter getInstance() {
        return ourInstance;
    }

    private ISocView mView;
    private ISocModel mModel;

    private SocPresenter() {
        mModel = new SocModel(this);
    }

    @Override
    public void takeView(ISocView socView) {
        mView = socView;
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

    /**
     * Called by the model before its request, while the view is attached.
     */
    @Override
    public void setShowMonth(int month, int year) {
        mView.setShowMonth(month, year);
    }

    @Override
    public void GetSocPayments(AdapterPaymentSocial mAdapter, int month, int year) {
        mModel.GetSocPayments(mAdapter, month, year);
    }
}
