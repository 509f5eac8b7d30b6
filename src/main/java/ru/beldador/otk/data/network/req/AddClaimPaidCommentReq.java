/*
 * Pairs a paid claim's id with the text of a comment to add to it.
 */
package ru.beldador.otk.data.network.req;

public class AddClaimPaidCommentReq {
    public String claimPaidId;
    public String comment;

    public AddClaimPaidCommentReq(String claimPaidId, String comment) {
        this.claimPaidId = claimPaidId;
        this.comment = comment;
    }
}
