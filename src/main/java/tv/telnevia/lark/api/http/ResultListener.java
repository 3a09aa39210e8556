/*
 * Generic callback for one result value, or an error code and message.
 */
package tv.telnevia.lark.api.http;

public interface ResultListener<T> {

    void onSuccess(T result);

    void onError(int code, String msg);
}
