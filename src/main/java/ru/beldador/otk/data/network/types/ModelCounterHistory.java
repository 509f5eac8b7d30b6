package ru.beldador.otk.data.network.types;

import java.util.ArrayList;

import ru.beldador.otk.data.network.res.MeterReadingsRes;

/**
 * The meter readings of one month, one item of the readings history.
 */
public class ModelCounterHistory {
    private ArrayList<MeterReadingsRes.MeterReading> meterReadings;

    public ModelCounterHistory(ArrayList<MeterReadingsRes.MeterReading> meterReadings) {
        this.meterReadings = meterReadings;
    }

    public ArrayList<MeterReadingsRes.MeterReading> getMeterReadings() {
        return meterReadings;
    }
}
