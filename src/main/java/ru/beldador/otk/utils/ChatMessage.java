/*
 * Holds one chat message as given. The four-argument constructor passes on to the full one, so
 * every instance has a downloadUrl set, and the getters return the fields unchanged, nulls
 * included.
 */
package ru.beldador.otk.utils;

/**
 * One message of a claim conversation. messageUserId "1" marks a staff message; downloadUrl is
 * the attached file's id, or "" when there is none.
 */
public class ChatMessage {
    private String messageText;
    private String messageUser;
    private String messageUserId;
    private String messageTime;
    private String downloadUrl;

    /**
     * Used for messages without an attachment; a caller can read getDownloadUrl() without a null
     * check for this case.
     */
    public ChatMessage(String messageText, String messageUser, String messageUserId, String messageTime) {
        this(messageText, messageUser, messageUserId, messageTime, "");
    }

    public ChatMessage(String messageText, String messageUser, String messageUserId, String messageTime,
                       String downloadUrl) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.messageUserId = messageUserId;
        this.messageTime = messageTime;
        this.downloadUrl = downloadUrl;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public String getMessageUserId() {
        return messageUserId;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
