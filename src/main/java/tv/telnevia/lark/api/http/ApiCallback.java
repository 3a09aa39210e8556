/*
 * Base callback that turns response text into the subclass's declared type with Gson and delivers
 * the outcome on the main thread through App.runOnMain. HttpRequest calls handleResponse from a
 * worker or calling thread. An empty string, or text Gson cannot parse, ends in onError instead of
 * onSuccess. The target type comes from the type argument a concrete subclass supplies, as in new
 * ApiCallback<ResultData<Captcha>>() {...}.
 */
package tv.telnevia.lark.api.http;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import tv.telnevia.lark.App;

public abstract class ApiCallback<T> {

    public abstract void onSuccess(T body, String raw, int code);

    public abstract void onError(int code, String error);

    public void onStart() {
    }

    public void onFinish() {
    }

    /**
     * parseRaw picks the text passed as onSuccess's raw argument: str, the text that was parsed,
     * when true; rawBody, the unmodified response, when false.
     */
    public void handleResponse(final int statusCode, final String str, final boolean parseRaw, final String rawBody) {
        if (TextUtils.isEmpty(str)) {
            App.runOnMain(new Runnable() {
                @Override
                public void run() {
                    ApiCallback.this.onError(statusCode, ApiError.getErrorMessage(ApiError.EMPTY_EXCEPTION));
                }
            });
            return;
        }
        final T result = parseBody(str);
        // A null result means parseBody already posted onError or Gson produced nothing, and
        // either way no onSuccess is sent.
        if (result != null) {
            App.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (parseRaw) {
                        ApiCallback.this.onSuccess(result, str, statusCode);
                    } else {
                        ApiCallback.this.onSuccess(result, rawBody, statusCode);
                    }
                }
            });
        }
    }

    private T parseBody(final String br) {
        Type type = getResponseType();
        T t = null;
        if (br != null) {
            try {
                t = new Gson().fromJson(br, type);
            } catch (Exception e) {
                App.runOnMain(new Runnable() {

                    @Override
                    public void run() {
                        ApiCallback.this.onError(-1, ApiError.getErrorMessage(ApiError.PARSE_EXCEPTION));
                    }
                });
            }
        } else {
            App.runOnMain(new Runnable() {

                @Override
                public void run() {
                    ApiCallback.this.onError(-1, ApiError.getErrorMessage(ApiError.EMPTY_EXCEPTION));
                }
            });
        }
        return t;
    }

    /**
     * For an anonymous subclass of this abstract class, getGenericInterfaces() is empty, so index
     * 0 throws. The catch then reads the type argument from the generic superclass; for new
     * ApiCallback<ResultData<Object>>() that is ResultData<Object>.
     */
    public Type getResponseType() {
        Class clazz = this.getClass();
        Type t;
        try {
            t = ((ParameterizedType) clazz.getGenericInterfaces()[0]).getActualTypeArguments()[0];
        } catch (Throwable tr) {
            t = ((ParameterizedType) clazz.getGenericSuperclass())
                    .getActualTypeArguments()[0];
        }
        return t;
    }
}
