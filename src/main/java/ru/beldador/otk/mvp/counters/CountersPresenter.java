/*
 * A single process-wide presenter for the meter readings entry screen: it holds the attached view
 * and passes load and save requests, with the adapter and its list, to a model built once with
 * this presenter as its callback target.
 */
package ru.beldador.otk.mvp.counters;

import java.util.ArrayList;

import ru.beldador.otk.data.network.res.MeterReadingsRes;
import ru.beldador.otk.ui.adapters.AdapterPUEnter;

public class CountersPresenter implements ICountersPresenter {
    /**
     * Created when the class loads, so the model exists before any screen attaches, and both live
     * as long as the process.
     */
    private static CountersPresenter ourInstance = new CountersPresenter();

    public static CountersPresenter getInstance() {
        return ourInstance;
    }

    private ICountersView mView;
    private ICountersModel mModel;

    private CountersPresenter() {
        mModel = new CountersModel(this);
    }

    @Override
    public void takeView(ICountersView countersView) {
        mView = countersView;
    }

    @Override
    public void dropView() {
        // After this, ShowMessage and setTvError do nothing until the next takeView.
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
    public void setTvError(String message) {
        if (mView != null) {
            mView.setTvError(message);
        }
    }

    @Override
    public void GetLastCounters(AdapterPUEnter mAdapter, ArrayList<MeterReadingsRes.MeterReading> mCounters) {
        // The model fills the given list and refreshes the adapter itself; nothing is returned
        // here.
        mModel.GetLastCounters(mAdapter, mCounters);
    }

    @Override
    public void SaveClick(AdapterPUEnter mAdapter, ArrayList<MeterReadingsRes.MeterReading> mCounters) {
        mModel.SaveClick(mAdapter, mCounters);
    }
}
