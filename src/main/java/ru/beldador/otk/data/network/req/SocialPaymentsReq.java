package ru.beldador.otk.data.network.req;

/**
 * Both dates are first days of months, "Y-M-01"; the range includes both months.
 */
public class SocialPaymentsReq {
    public long personalAccountId;
    public String dateFrom;
    public String dateTo;

    public SocialPaymentsReq(long personalAccountId, String dateFrom, String dateTo) {
        this.personalAccountId = personalAccountId;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }
}
