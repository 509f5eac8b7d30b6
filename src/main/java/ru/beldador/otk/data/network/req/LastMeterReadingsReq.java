/*
 * Names the personal account whose latest meter readings are requested.
 */
package ru.beldador.otk.data.network.req;

public class LastMeterReadingsReq {
    public long personalAccountId;

    public LastMeterReadingsReq(long personalAccountId) {
        this.personalAccountId = personalAccountId;
    }
}
