/*
 * A single shared instance sends a JSON request to ApiUrls.initConfig and passes the SettingBean
 * from the ResultData envelope to an IGetData callback.
 */
package tv.telnevia.lark.data;

import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.api.model.SettingBean;

/**
 * Loads the app configuration from the server. The callback runs on the main thread, and only
 * when the server answered code 0 with data.
 */
public class DataManager {
    /**
     * Created eagerly when the class loads, so no lazy check or locking is needed.
     */
    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    public void getConfigSetting(final IGetData<SettingBean> callback) {
        new HttpRequest.Builder()
                .setUrl(ApiUrls.initConfig)
                .build()
                .getJson(new ApiCallback<ResultData<SettingBean>>() {
                    @Override
                    public void onSuccess(ResultData<SettingBean> result, String raw, int code) {
                        // Any other code, null data or a transport error (onError below is empty)
                        // leaves the callback uncalled, so callers cannot rely on it to signal
                        // completion.
                        if (result.getCode() == 0 && result.getData() != null) {
                            callback.get(result.getData());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                    }
                });
    }

    public interface IGetData<T> {
        void get(T result);
    }
}
