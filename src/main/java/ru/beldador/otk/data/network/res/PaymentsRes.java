/*
 * Payments of an account over a range of months, each tied to the months it concerns.
 */
package ru.beldador.otk.data.network.res;

import java.util.List;

public class PaymentsRes {
    public List<Payment> payments;

    /**
     * Months are 1..12; paymentDate is "yyyy-MM-dd".
     */
    public static class Payment {
        /**
         * Boxed Integer, so a month missing from the answer stays null instead of reading as 0.
         */
        public Integer paydCalculationMonth;
        public Integer calculationMonth;
        public String paymentDate;
        public String paymentPlacement;
        public float sumPayment;
    }
}
