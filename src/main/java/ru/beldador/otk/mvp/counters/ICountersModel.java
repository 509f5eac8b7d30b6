package ru.beldador.otk.mvp.counters;

import java.util.ArrayList;

import ru.beldador.otk.data.network.res.MeterReadingsRes;
import ru.beldador.otk.ui.adapters.AdapterPUEnter;

/**
 * The list given is the adapter's own list: it is filled in place, never replaced.
 */
public interface ICountersModel {
    void GetLastCounters(AdapterPUEnter mAdapter, ArrayList<MeterReadingsRes.MeterReading> mCounters);
    void SaveClick(AdapterPUEnter mAdapter, ArrayList<MeterReadingsRes.MeterReading> mCounters);
}
