/*
 * One meter reading to submit: the personal account, the meter and the new value, which is sent as
 * a double.
 */
package ru.beldador.otk.data.network.req;

public class EnterMeterReadingReq {
    public long personalAccountId;
    public long meterId;
    public double value;

    public EnterMeterReadingReq(long personalAccountId, long meterId, double value) {
        this.personalAccountId = personalAccountId;
        this.meterId = meterId;
        this.value = value;
    }
}
