/*
 * Holds a single int that Gson fills from the JSON key attention_status and exposes through its
 * getter and setter; it stays 0 if the key is absent.
 */
package tv.telnevia.lark.user.model;

import com.google.gson.annotations.SerializedName;

public class AttentionStatusBean {
    @SerializedName("attention_status")
    private int attentionStatus;

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }
}
