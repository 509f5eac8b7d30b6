package ru.beldador.otk.data.network.res;

import java.util.List;

/**
 * Details of a claim or a paid claim with its conversation.
 */
public class MessagesRes {
    public long id;
    public String claimKindName;
    public String claimStatusId;
    public String claimStatusText;
    public String description;
    public String creationTime;
    public float price;
    public String claimPaidNumber;
    /**
     * null while no employee is assigned.
     */
    public Employee employee;
    public List<CommentList> commentList;

    public static class Employee {
        public String applicationUserId;
        public String displayName;
    }

    public static class CommentList {
        public String comment;
        public String creationTimeString;
        /**
         * null when the comment carries no file.
         */
        public String exchangeFileId;
        /**
         * null for the resident's own comment.
         */
        public Employee employee;
    }
}
