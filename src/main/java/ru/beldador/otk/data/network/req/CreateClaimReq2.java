package ru.beldador.otk.data.network.req;

/**
 * A new claim with an attached file: exchangeFileId is the id that Import/ImportFile answered.
 */
public class CreateClaimReq2 {
    public int claimKindId;
    public String description;
    public String exchangeFileId;

    public CreateClaimReq2(int claimKindId, String description, String exchangeFileId) {
        this.claimKindId = claimKindId;
        this.description = description;
        this.exchangeFileId = exchangeFileId;
    }
}
