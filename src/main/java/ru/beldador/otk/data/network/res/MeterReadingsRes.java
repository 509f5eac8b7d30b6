package ru.beldador.otk.data.network.res;

import java.util.ArrayList;

public class MeterReadingsRes {
    public ArrayList<MeterReading> meterReadings;

    /**
     * readingDate is "yyyy-MM-dd"; calculationApplyingMonth is 0-based (0 = January).
     */
    public static class MeterReading {
        public long meterId;
        public String meterNumber;
        public String serviceName;
        public String measureName;
        public float value;
        public String readingDate;
        public int calculationApplyingMonth;
        public int calculationApplyingYear;
        /**
         * The value typed on the entry screen; kept on the client only, never sent or read as JSON.
         */
        public transient String newValue;
    }
}
