/*
 * Static game helpers: a guarded HTTP request that starts room matching, builders for JSON
 * messages shaped {"msg_id": n, "msg_data": {...}}, and lookups from a score to grade drawables.
 * requestGameRoom keeps one static field, currentTagId, across calls, so a repeat request for the
 * tag already pending is dropped until a response arrives. The two score methods derive a level
 * from 0 to 5 and pass it to gradeIcon or gradeBackground, which share one level order.
 */
package tv.telnevia.lark.game.service;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.game.model.GameRoomBean;

/**
 * 描述：游戏辅助工具
 */
public class GameUtil {

    public interface RoomJoinCallback {
        void onSuccess(GameRoomBean response, String message, int code);

        void onError(int code, String error);
    }

    /**
     * Tag id of the match request in flight, or 0 when none; both response paths reset it to 0.
     */
    private static int currentTagId;

    /**
     * Example: calling twice with tagId 7 before the server answers sends only one POST, and tagId
     * 0 never sends. A different tag while one is pending replaces currentTagId and sends; the
     * first response to return then clears the guard for both.
     */
    public static void requestGameRoom(int roomType, int tagId, final RoomJoinCallback callback) {
        if (tagId == 0 || tagId == currentTagId) {
            return;
        }

        currentTagId = tagId;
        HttpRequest.Builder builder = new HttpRequest.Builder();
        ApiCallback<ResultData<GameRoomBean>> matchCallback = new ApiCallback<ResultData<GameRoomBean>>() {

            @Override
            public void onSuccess(ResultData<GameRoomBean> dataBean, String msg, int sourceCode) {
                // Success needs a non-null body and data and code 0; a non-zero code reaches
                // onError only when the body carries a message, otherwise neither callback runs.
                if (dataBean != null && dataBean.getData() != null && dataBean.getData() != null && dataBean.getCode() == 0) {
                    if (callback != null) {
                        callback.onSuccess(dataBean.getData(), msg, sourceCode);
                    }
                } else if (dataBean != null && !TextUtils.isEmpty(dataBean.getMessage())) {
                    if (callback != null) {
                        callback.onError(dataBean.getCode(), dataBean.getMessage());
                    }
                }
                currentTagId = 0;
            }

            @Override
            public void onError(int errorCode, String error) {
                if (callback != null) {
                    callback.onError(errorCode, error);
                }
                currentTagId = 0;
            }
        };
        builder.setUrl(ApiUrls.matchingStart)
                .addParam("tag_id", tagId)
                .addParam("room_type", roomType)
                .build()
                .postJson(matchCallback);
    }

    public static String buildJoinMessage(int tagId, int type, String roomId, String token) {
        JSONObject root = new JSONObject();
        try {
            root.put("msg_id", 1);
            JSONObject data = new JSONObject();
            data.put("tag_id", tagId);
            data.put("room_id", roomId);
            data.put("room_type", type);
            data.put("token", token);
            // The default locale in lower case, e.g. en_US becomes "en_us" and zh_CN becomes
            // "zh_cn".
            data.put("language", Locale.getDefault().toString().toLowerCase());
            root.put("msg_data", data);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Build failures are logged and yield an empty string, which callers receive instead
            // of a message.
            return "";
        }
    }

    public static String buildQuestionMessage(int questionId) {
        JSONObject root = new JSONObject();
        try {
            root.put("msg_id", 30);
            JSONObject data = new JSONObject();
            data.put("question_id", questionId);
            root.put("msg_data", data);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static JSONObject buildEmptyMessage(int msgId) {
        JSONObject root = new JSONObject();
        try {
            root.put("msg_id", msgId);
            root.put("msg_data", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Levels 0 to 4 map to C, B, A, S and SS; every other value, including 5 and negatives, falls
     * to SSS.
     */
    public static int gradeIcon(int level) {
        switch (level) {
            case 0:
                return R.drawable.ic_grade_c;
            case 1:
                return R.drawable.ic_grade_b;
            case 2:
                return R.drawable.ic_grade_a;
            case 3:
                return R.drawable.ic_grade_s;
            case 4:
                return R.drawable.ic_grade_ss;
            default:
                return R.drawable.ic_grade_sss;
        }
    }

    public static int gradeBackground(int level) {
        switch (level) {
            case 0:
                return R.drawable.bg_game_result_c;
            case 1:
                return R.drawable.bg_game_result_b;
            case 2:
                return R.drawable.bg_game_result_a;
            case 3:
                return R.drawable.bg_game_result_s;
            case 4:
                return R.drawable.bg_game_result_ss;
            default:
                return R.drawable.bg_game_result_sss;
        }
    }

    /**
     * Worked cases (total, right, then wrong, then level): 10, 9 gives 1 wrong and level 5 (SSS);
     * 10, 3 gives 7 wrong, 7 minus 3 is at least 2, level 0 (C); 10, 6 gives 4 wrong, rate 1.5 is
     * not above 1.5 but above 1.2, level 3 (S); 10, 5 gives rate 1, level 1 (B).
     */
    public static int scoreGradeIcon(int total, int numRight) {
        int wrong = total - numRight;
        // The rate is only read when wrong is 3 or more, so a zero divisor when every answer is
        // right never reaches the comparisons.
        float rate = numRight / (float) wrong;
        int level = 2;
        // With fewer than 3 wrong the level is the right count capped at 5, so 2 right out of 2
        // gives level 2 (A).
        if (wrong < 3) {
            level = Math.min(numRight, 5);
        } else if (wrong - numRight >= 2) {
            level = 0;
        } else {
            if (rate > 2) {
                level = 5;
            } else if (rate > 1.5) {
                level = 4;
            } else if (rate > 1.2) {
                level = 3;
            } else if (rate > 1) {
                level = 2;
            } else {
                level = 1;
            }
        }
        return gradeIcon(level);
    }

    /**
     * Repeats scoreGradeIcon's level rules exactly and only swaps the drawable lookup; a threshold
     * change must be made in both so icon and background agree.
     */
    public static int scoreGradeBackground(int total, int numRight) {
        int wrong = total - numRight;
        float rate = numRight / (float) wrong;
        int level = 2;
        if (wrong < 3) {
            level = Math.min(numRight, 5);
        } else if (wrong - numRight >= 2) {
            level = 0;
        } else {
            if (rate > 2) {
                level = 5;
            } else if (rate > 1.5) {
                level = 4;
            } else if (rate > 1.2) {
                level = 3;
            } else if (rate > 1) {
                level = 2;
            } else {
                level = 1;
            }
        }
        return gradeBackground(level);
    }
}
