// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.chat.model;

import java.io.Serializable;

/** A text message of a dialog. */
public class QBChatMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String dialogId;
    private Integer senderId;
    private String body;
    private long dateSent;

    public QBChatMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** Seconds since 1970. */
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }
}
