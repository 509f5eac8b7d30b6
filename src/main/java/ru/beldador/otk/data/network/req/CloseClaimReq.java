/*
 * Carries only the id of the ordinary claim to close.
 */
package ru.beldador.otk.data.network.req;

public class CloseClaimReq {
    public String claimId;

    public CloseClaimReq(String claimId) {
        this.claimId = claimId;
    }
}
