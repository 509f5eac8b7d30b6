package ru.beldador.otk.data.network.req;

/**
 * A comment on a paid claim carrying a file: exchangeFileId is the id that Import/ImportFile
 * answered.
 */
public class AddClaimPaidFileReq {
    public String claimPaidId;
    public String comment;
    public String exchangeFileId;

    public AddClaimPaidFileReq(String claimPaidId, String comment, String exchangeFileId) {
        this.claimPaidId = claimPaidId;
        this.comment = comment;
        this.exchangeFileId = exchangeFileId;
    }
}
