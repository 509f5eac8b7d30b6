/*
 * Carries only the id of the paid claim to close.
 */
package ru.beldador.otk.data.network.req;

public class CloseClaimPaidReq {
    public String claimPaidId;

    public CloseClaimPaidReq(String claimPaidId) {
        this.claimPaidId = claimPaidId;
    }
}
