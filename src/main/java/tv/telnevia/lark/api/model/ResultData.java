/*
 * Gson fills this generic wrapper. The msg key lands in message, and data is parsed as the
 * caller's type T.
 */
package tv.telnevia.lark.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope: {"code":0,"msg":"","data":...}.
 */
public class ResultData<T> {
    private int code;
    @SerializedName("msg")
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
