/*
 * A new claim without a file: its kind id from the dictionary and its description.
 */
package ru.beldador.otk.data.network.req;

public class CreateClaimReq {
    public int claimKindId;
    public String description;

    public CreateClaimReq(int claimKindId, String description) {
        this.claimKindId = claimKindId;
        this.description = description;
    }
}
