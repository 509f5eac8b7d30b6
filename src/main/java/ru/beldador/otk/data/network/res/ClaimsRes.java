/*
 * The list of claims; each Claim is copied field by field into ClaimModel when claims are stored
 * locally.
 */
package ru.beldador.otk.data.network.res;

import java.util.List;

public class ClaimsRes {
    public List<Claim> claims;

    /**
     * Times are "yyyy-MM-dd'T'HH:mm:ss".
     */
    public static class Claim {
        public long id;
        public String claimKindName;
        /**
         * The status id is text, not a number, and ClaimModel keeps it as text too.
         */
        public String claimStatusId;
        public String claimStatusText;
        public String description;
        public String creationTime;
        public String changedTime;
    }
}
