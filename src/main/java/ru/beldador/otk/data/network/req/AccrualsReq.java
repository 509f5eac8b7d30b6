package ru.beldador.otk.data.network.req;

/**
 * calculationMonth is the first day of the month as "Y-M-01", the month not zero-padded.
 */
public class AccrualsReq {
    public long personalAccountId;
    public String calculationMonth;

    public AccrualsReq(long personalAccountId, String calculationMonth) {
        this.personalAccountId = personalAccountId;
        this.calculationMonth = calculationMonth;
    }
}
