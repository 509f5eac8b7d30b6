/*
 * Pairs a claim id with the text of a comment to add to it.
 */
package ru.beldador.otk.data.network.req;

public class AddClaimCommentReq {
    public String claimId;
    public String comment;

    public AddClaimCommentReq(String claimId, String comment) {
        this.claimId = claimId;
        this.comment = comment;
    }
}
