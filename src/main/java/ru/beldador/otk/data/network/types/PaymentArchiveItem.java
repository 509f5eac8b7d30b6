package ru.beldador.otk.data.network.types;

import java.util.List;

/**
 * The payments of one month (1..12) of a year, one item of the payment history.
 */
public class PaymentArchiveItem {
    private Integer month;
    private int year;
    private List<PaymentItem> payments;

    public PaymentArchiveItem(Integer month, int year, List<PaymentItem> payments) {
        this.month = month;
        this.year = year;
        this.payments = payments;
    }

    public Integer getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public List<PaymentItem> getPayments() {
        return payments;
    }

    /**
     * One payment: its date, where it was paid and the sum as text.
     */
    public static class PaymentItem {
        private String date;
        private String placement;
        private String sum;

        public PaymentItem(String date, String placement, String sum) {
            this.date = date;
            this.placement = placement;
            this.sum = sum;
        }

        public String getDate() {
            return date;
        }

        public String getPlacement() {
            return placement;
        }

        public String getSum() {
            return sum;
        }
    }
}
