/*
 * Only msg_data is mapped; Gson ignores the msg_id key when parsing.
 */
package tv.telnevia.lark.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A game socket frame: {"msg_id":3,"msg_data":{...}}.
 */
public class SocketMsgData<T> {
    @SerializedName("msg_data")
    private T msgData;

    public T getMsgData() {
        return msgData;
    }
}
