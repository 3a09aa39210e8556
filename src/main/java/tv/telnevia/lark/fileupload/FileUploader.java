/*
 * Builds a one-part multipart POST with the app's common headers and sends it asynchronously on a
 * shared OkHttp client. The JSON reply is parsed on OkHttp's thread. Every outcome reaches the
 * listener through App.runOnMain: transport and parse errors go to onError, a non-zero code goes
 * to onFailure, and code 0 calls onProgress(100) and then onSuccess.
 */
package tv.telnevia.lark.fileupload;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.telnevia.lark.App;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.RequestParams;

/**
 * Uploads a local file to the server's file endpoint as the multipart part "file". The reply is
 * {"code":0,"data":{"url":...}}, and url is where the file can be loaded from. The listener is
 * called on the main thread.
 */
public class FileUploader {
    /**
     * One client serves every upload, so connections and threads are shared across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void upload(final String path, final UploadListener listener) {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder()
                .headers(RequestParams.buildHeaders().build())
                .url(ApiUrls.fileSign)
                .post(body)
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // every listener call is posted to the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                App.runOnMain(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A missing body, non-JSON text, a non-object root or a missing code or
                    // data.url field throws here or below and ends in onError, not onFailure.
                    JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
                    int code = reply.get("code").getAsInt();
                    if (code == 0) {
                        String url = reply.getAsJsonObject("data").get("url").getAsString();
                        App.runOnMain(() -> {
                            // Progress is reported only as this final 100; no values in between
                            // are sent.
                            listener.onProgress(100);
                            listener.onSuccess(url);
                        });
                    } else {
                        // msg is optional. For example, {"code":500} gives onFailure("500", "").
                        String msg = reply.has("msg") ? reply.get("msg").getAsString() : "";
                        App.runOnMain(() -> listener.onFailure(String.valueOf(code), msg));
                    }
                } catch (Exception e) {
                    App.runOnMain(() -> listener.onError(e));
                }
            }
        });
    }

    public interface UploadListener {
        void onProgress(int progress);

        void onSuccess(String url);

        void onFailure(String code, String msg);

        void onError(Exception e);
    }
}
