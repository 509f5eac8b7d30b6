/*
 * Names the personal account whose general information is requested.
 */
package ru.beldador.otk.data.network.req;

public class GeneralInfoReq {
    public long personalAccountId;

    public GeneralInfoReq(long personalAccountId) {
        this.personalAccountId = personalAccountId;
    }
}
