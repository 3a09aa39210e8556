/*
 * Builds and runs HTTP requests on one shared OkHttpClient, sending Builder parameters as a JSON
 * body or a query string, and routes the outcomes into an ApiCallback. A caller sets the URL and
 * params on Builder, calls build, then calls one of the verb methods. Each verb method checks
 * connectivity, adds the RequestParams headers and hands off to executeCall. executeCall reads the
 * server's JSON envelope, optionally strips its data field, passes the text to
 * ApiCallback.handleResponse, and calls reportError for non-zero codes, unusable bodies and HTTP
 * failures.
 */
package tv.telnevia.lark.api.http;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.sound.MyNet;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.login.session.UserSession;

public class HttpRequest {
    private Builder builder;
    /**
     * Shared by all requests so the connection pool and settings are reused; it is configured once
     * in the static initializer.
     */
    private static OkHttpClient httpClient;

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Labels passed to reportError; only tagInternal is used in this class.
     */
    public static String tagInternal = "星河内部接口";
    public static String tagIm = "融云IM";
    public static String tagZegoPush = "Zego推流";
    public static String tagZegoPushAlt = "Zego推流";
    public static String tagShareSdk = "ShareSDK";
    static {
        // Every call gets 40-second connect, write and read timeouts and retries on connection
        // failure.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(40L, TimeUnit.SECONDS);
        builder.writeTimeout(40L, TimeUnit.SECONDS);
        builder.readTimeout(40L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.addNetworkInterceptor(new StethoInterceptor());
        // If the TLS factory cannot be created or installed, the exception is dropped and the
        // client keeps OkHttp's default SSL socket factory.
        try {
            builder.sslSocketFactory(new TlsSocketFactory());
        } catch (Exception ignored) {

        }
        httpClient = builder.build();
    }

    /**
     * Keeps a reference to the Builder rather than a copy, so later changes to that Builder's
     * params or flags change what this request sends.
     */
    private HttpRequest(Builder builder) {
        this.builder = builder;
    }

    /**
     * Called from executeCall with the response text as msg. A report aimed at the report endpoint
     * itself is skipped, because the report is sent through postJson and a failing report would
     * otherwise report itself without end. Otherwise the code-20000 check runs, then tag and msg
     * are posted and the result is ignored.
     */
    public static void reportError(final String tag, final String msg, final String url) {
        if (ApiUrls.reportAppError.equals(url)) {
            Logger.logDebug("netlog", "updateError UPDATE_ERROR");
            return;
        }
        Logger.logInfo("netlog", "----- updateError tag=" + tag + " msg=" + msg);
        try {
            // Non-JSON text, such as an empty body or the fixed label from the exception path, or
            // JSON without a code, throws here and goes straight to the report.
            JSONObject jsonObject = new JSONObject(msg);
            int code = jsonObject.getInt("code");
            // For a body with code 20000 and a non-empty msg, the text is toasted on the UI thread
            // and the session is logged out; an empty msg skips only the toast.
            if (code == 20000) {
                final String text = jsonObject.getString("msg");
                if (!TextUtils.isEmpty(text)) {
                    AppCompatActivity activity = App.getTopActivity();
                    if (activity == null) {
                        // With no top activity the method returns here, so neither the logout nor
                        // the report happens.
                        return;
                    }
                    activity.runOnUiThread(() -> showToast(text));
                }

                UserSession.logout();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ApiUrls.reportAppError)
                .addParam("tag", tag)
                .addParam("msg", msg)
                .setParseRaw(false)
                .build();
        request.postJson(new ApiCallback<ResultData<Object>>() {

            @Override
            public void onSuccess(ResultData<Object> body, String raw, int code) {

            }

            @Override
            public void onError(int code, String error) {

            }
        });
    }

    private static void showToast(final String text) {
        ToastUtil.showCached(text);
    }

    /**
     * When offline, onError runs synchronously on the caller's thread with the network-disabled
     * message, and onStart and onFinish are never called; every verb method behaves this way.
     */
    public <T> void postJson(final ApiCallback<T> callback) {
        if (!isNetworkAvailable()) {
            callback.onError(-1, ApiError.getErrorMessage(ApiError.NETWORK_DISABLE_EXCEPTION));
            return;
        }
        final Request request = new Request.Builder()
                .headers(RequestParams.buildHeaders().build())
                .url(builder.url)
                .post(RequestBody.create(JSON_TYPE, RequestParams.toJsonBody(builder.params)))
                .build();
        executeCall(request, callback);
    }

    public <T> void putJson(final ApiCallback<T> callback) {
        if (!isNetworkAvailable()) {
            callback.onError(-1, ApiError.getErrorMessage(ApiError.NETWORK_DISABLE_EXCEPTION));
            return;
        }
        // PUT sends the parameters twice: as a query string appended to the URL and as the JSON
        // body.
        String getParams = RequestParams.toQueryString(builder.params);
        final Request request = new Request.Builder()
                .headers(RequestParams.buildHeaders().build())
                .url(builder.url + getParams)
                .put(RequestBody.create(JSON_TYPE, RequestParams.toJsonBody(builder.params)))
                .build();
        executeCall(request, callback);
    }

    public <T> void getJson(final ApiCallback<T> callback) {
        if (!isNetworkAvailable()) {
            callback.onError(-1, ApiError.getErrorMessage(ApiError.NETWORK_DISABLE_EXCEPTION));
            return;
        }

        // GET carries parameters only in the query string, with null and empty-string values
        // omitted. The string starts with ?, so a URL that already has a query would end up with a
        // second one.
        String getParams = RequestParams.toQueryString(builder.params);
        final Request request = new Request.Builder()
                .headers(RequestParams.buildHeaders().build())
                .url(builder.url + getParams)
                .build();
        executeCall(request, callback);
    }

    public <T> void deleteJson(final ApiCallback<T> callback) {
        if (!isNetworkAvailable()) {
            callback.onError(-1, ApiError.getErrorMessage(ApiError.NETWORK_DISABLE_EXCEPTION));
            return;
        }
        final Request request = new Request.Builder()
                .headers(RequestParams.buildHeaders().build())
                .url(builder.url)
                .delete(RequestBody.create(JSON_TYPE, RequestParams.toJsonBody(builder.params)))
                .build();
        executeCall(request, callback);
    }

    public <T> void patchJson(final ApiCallback<T> callback) {
        if (!isNetworkAvailable()) {
            callback.onError(-1, ApiError.getErrorMessage(ApiError.NETWORK_DISABLE_EXCEPTION));
            return;
        }
        final Request request = new Request.Builder()
                .headers(RequestParams.buildHeaders().build())
                .url(builder.url)
                .patch(RequestBody.create(JSON_TYPE, RequestParams.toJsonBody(builder.params)))
                .build();
        executeCall(request, callback);
    }

    // parseRaw 为 false 时，回调拿到的是去掉 data 字段后的响应
    private <T> void executeCall(final Request request, final ApiCallback<T> callback) {
        try {
            // onStart runs on the calling thread before the network call, not through runOnMain.
            callback.onStart();

            // async defaults to true and Builder has no setter for it, so the blocking branch
            // below runs only when the field is false.
            if (builder.async) {
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        App.runOnMain(new Runnable() {

                            @Override
                            public void run() {
                                // -1000 marks a call that got no response at all; every other
                                // failure here uses -1.
                                callback.onError(-1000, e.getMessage());
                                callback.onFinish();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (response == null) {
                            return;
                        }
                        String responseBody = "";
                        // A failure reading the body is swallowed and then handled like an empty
                        // body.
                        try {
                            responseBody = response.body().string();
                        }catch (Exception e){
                        }
                        final String str = responseBody;
                        // An empty body is an error even with a 2xx status. HTTP 500 gets the
                        // server_error string and any other status gets the HTTP reason phrase;
                        // the empty text is then reported.
                        if (TextUtils.isEmpty(str)) {
                            App.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.logInfo("netlog", "onResponse other code");
                                    if (response.code() == 500) {
                                        String mes = App.getContext().getString(R.string.server_error);
                                        callback.onError(-1, mes);
                                    } else {
                                        callback.onError(-1, response.message());
                                    }
                                    reportError(tagInternal, str, request.url().toString());
                                    callback.onFinish();
                                }
                            });
                            return;
                        }
                        if (response.isSuccessful()) {
                            // In this mode the data field is removed before parsing, so onSuccess
                            // gets a body without data. Because handleResponse is told parseRaw is
                            // false, raw is the full original text. Example: a response holding
                            // code 0, msg and data reaches the parser as only code and msg.
                            if (!builder.parseRaw) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(str);
                                    jsonObject.remove("data");
                                    callback.handleResponse(response.code(), jsonObject.toString(), builder.parseRaw, str);
                                    // The code is read only after the callback has been fed, so a
                                    // non-zero code still reaches onSuccess and is then reported.
                                    int code = jsonObject.getInt("code");
                                    if (code != 0) {
                                        reportError(tagInternal, str, request.url().toString());
                                    }
                                } catch (Exception e) {
                                    // Invalid JSON becomes parse_error on main; a body without
                                    // code has already gone to the callback. Both are reported.
                                    if (jsonObject == null) {
                                        App.runOnMain(() -> callback.onError(-1, App.getContext().getString(R.string.parse_error)));
                                    }
                                    reportError(tagInternal, str, request.url().toString());
                                }

                            } else {
                                // In this mode a code of 0 passes the body unchanged. Any other
                                // code strips data, still calls handleResponse and reports the
                                // original text. Example: code 5 with data gives onSuccess a body
                                // with code 5 and no data, and that stripped text as raw.
                                try {
                                    JSONObject jsonObject = new JSONObject(str);
                                    int code = jsonObject.getInt("code");
                                    if (code == 0) {
                                        callback.handleResponse(response.code(), str, builder.parseRaw, str);
                                    } else {
                                        jsonObject.remove("data");
                                        callback.handleResponse(response.code(), jsonObject.toString(), builder.parseRaw, str);
                                        reportError(tagInternal, str, request.url().toString());
                                    }
                                } catch (Exception e) {
                                    // Non-JSON text or a missing code lands here. Nothing has
                                    // reached the callback yet, so onError is sent.
                                    App.runOnMain(new Runnable() {

                                        @Override
                                        public void run() {
                                            callback.onError(-1, App.getContext().getString(R.string.parse_error));
                                            reportError(tagInternal, str, request.url().toString());
                                        }
                                    });
                                }
                            }

                            // Here onFinish is called directly on the OkHttp callback thread, not
                            // through App.runOnMain as in the failure branches.
                            callback.onFinish();
                        } else {

                            // A non-2xx status with a body gets the same 500-or-reason-phrase
                            // mapping as the empty-body case, and the body is then reported.
                            App.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.logInfo("netlog", "onResponse other code");
                                    if (response.code() == 500) {
                                        String msg = App.getContext().getString(R.string.server_error);
                                        callback.onError(-1, msg);
                                    } else {
                                        callback.onError(-1, response.message());
                                    }

                                    reportError( tagInternal, str, request.url().toString());
                                    callback.onFinish();
                                }
                            });

                        }
                    }
                });
            } else {
                // This branch blocks on the caller's thread, so it cannot be used from Android's
                // main thread. An IOException from execute or from reading the body goes to the
                // outer catch.
                Response response = httpClient.newCall(request).execute();
                final String str = response.body().string();
                if (response.isSuccessful()) {
                    if (!builder.parseRaw) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(str);
                            jsonObject.remove("data");
                            callback.handleResponse(response.code(), jsonObject.toString(), builder.parseRaw, str);
                            int code = jsonObject.getInt("code");
                            if (code != 0) {
                                reportError(tagInternal, str, request.url().toString());
                            }
                        } catch (Exception e) {
                            if (jsonObject == null) {
                                App.runOnMain(() -> callback.onError(-1, App.getContext().getString(R.string.parse_error)));
                            }
                            reportError(tagInternal, str, request.url().toString());
                        }

                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                callback.handleResponse(response.code(), str, builder.parseRaw, str);
                            } else {
                                jsonObject.remove("data");
                                callback.handleResponse(response.code(), jsonObject.toString(), builder.parseRaw, str);
                                reportError( tagInternal, str, request.url().toString());
                            }
                        } catch (Exception e) {
                            // As in the async branch, non-JSON or a missing code becomes
                            // parse_error on main, and the original text is reported.
                            App.runOnMain(() -> callback.onError(-1, App.getContext().getString(R.string.parse_error)));
                            reportError(tagInternal, str, request.url().toString());
                        }
                    }

                    callback.onFinish();
                } else {

                    // Unlike the async branch, a 500 status gets no special message here: onError
                    // always gets the reason phrase.
                    App.runOnMain(new Runnable() {

                        @Override
                        public void run() {
                            callback.onError(-1, response.message());
                            reportError(tagInternal, str, request.url().toString());
                            callback.onFinish();
                        }
                    });
                }
            }
        } catch (final Exception e) {
            // Reached by failures while setting up the call, by any exception from the blocking
            // branch, and by exceptions thrown from onStart. All of them get the parse-exception
            // message and are reported with a fixed label in place of a response body.
            App.runOnMain(new Runnable() {

                @Override
                public void run() {
                    callback.onError(-1, ApiError.getErrorMessage(ApiError.PARSE_EXCEPTION));
                    reportError(tagInternal, "接口异常", request.url().toString());
                    callback.onFinish();
                }
            });
        }
    }

    private boolean isNetworkAvailable() {
        return MyNet.isConnected();
    }

    /**
     * Mutable settings and parameters read directly by HttpRequest. build() hands this same
     * instance to the request, so requests built from one Builder share its params.
     */
    public static class Builder {
        String url;
        /**
         * addParam with an existing key replaces its value. HashMap iteration order is
         * unspecified, so the order of parameters in the body or query is not fixed.
         */
        Map<String, Object> params = new HashMap<String, Object>();
        boolean async = true;
        boolean debug = false;
        boolean silent = false;
        /**
         * True by default, so only responses with code 0 keep their data field; false strips data
         * from every response before parsing.
         */
        boolean parseRaw = true;

        public Builder setParseRaw(boolean parseRaw) {
            this.parseRaw = parseRaw;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
