package ru.beldador.otk.data.network.req;

/**
 * A comment carrying a file: exchangeFileId is the id that Import/ImportFile answered.
 */
public class AddClaimFileReq {
    public String claimId;
    public String comment;
    public String exchangeFileId;

    public AddClaimFileReq(String claimId, String comment, String exchangeFileId) {
        this.claimId = claimId;
        this.comment = comment;
        this.exchangeFileId = exchangeFileId;
    }
}
