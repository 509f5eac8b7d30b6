/*
 * Calls between the meter readings screen and its presenter: loads and saves pass the adapter with
 * its list, and messages and refusal text come back to the view.
 */
package ru.beldador.otk.mvp.counters;

import java.util.ArrayList;

import ru.beldador.otk.data.network.res.MeterReadingsRes;
import ru.beldador.otk.ui.adapters.AdapterPUEnter;

/**
 * The view is attached with takeView and released with dropView.
 */
public interface ICountersPresenter {
    void takeView(ICountersView countersView);
    void dropView();
    void ShowMessage(String msg);
    void setTvError(String message);
    void GetLastCounters(AdapterPUEnter mAdapter, ArrayList<MeterReadingsRes.MeterReading> mCounters);
    void SaveClick(AdapterPUEnter mAdapter, ArrayList<MeterReadingsRes.MeterReading> mCounters);
}
