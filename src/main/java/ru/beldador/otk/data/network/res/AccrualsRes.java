package ru.beldador.otk.data.network.res;

import java.util.List;

/**
 * Charges of one month. The JSON keys are PascalCase, as the field names.
 */
public class AccrualsRes {
    public List<Accrual> Accruals;
    public Totals Totals;

    public static class Accrual {
        public String ServiceName;
        /**
         * "-" when the service has no separate supplier.
         */
        public String SupplierName;
        public String MeasureName;
        public float Tariff;
        public float SumInsaldo;
        public float DebtOrOverpayment;
        public float AccruedTariffNondelivery;
        public float AccruedForPayment;
    }

    public static class Totals {
        public float DebtOrOverpayment;
        public float AccruedTariffNondelivery;
        public float AccruedForPayment;
    }
}
