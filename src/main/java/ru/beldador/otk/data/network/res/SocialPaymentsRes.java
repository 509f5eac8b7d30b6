/*
 * Social payments over a range of months: each names a payment and its sum.
 */
package ru.beldador.otk.data.network.res;

import java.util.List;

public class SocialPaymentsRes {
    public List<SocialPayment> socialPayments;

    /**
     * Returns the list as received, which stays null if the answer has none.
     */
    public List<SocialPayment> getSocialPayments() {
        return socialPayments;
    }

    public static class SocialPayment {
        public String socialPaymentName;
        public float sumPayment;
    }
}
