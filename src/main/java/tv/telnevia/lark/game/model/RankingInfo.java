/*
 * Holds one ranking snapshot of a game room as Gson maps it from JSON, with the ranked users kept
 * in list order. markRelation must run before isMe gives useful answers, because it sets each
 * entry's self flag and copies the current user's hp into this object. isMe and updateUserState
 * then address entries by a 1-based position, while getRanking works on scores alone and does not
 * depend on list order.
 */
package tv.telnevia.lark.game.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankingInfo extends GameBaseInfo {
    public static final int STAGE_START = 2;
    public static final int STAGE_END = 7;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("current_question")
    private int currentQuestion;
    private int stage;
    /**
     * Entries in ranking order; position n in isMe and updateUserState maps to index n - 1.
     */
    private List<GamingUserInfo> rank;
    private int hp;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public List<GamingUserInfo> getRank() {
        return rank;
    }

    public void setRank(List<GamingUserInfo> rank) {
        this.rank = rank;
    }

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    /**
     * Each uid string is compared with userId as text, so user 42 matches uid "42". Null entries
     * and entries without a uid are skipped and keep their old self flag, and hp stays unchanged
     * if no entry matches.
     */
    public void markRelation(int userId) {
        int size = rank.size();
        for (int i = 0; i < size; i++) {
            GamingUserInfo ui = rank.get(i);
            if (ui == null
                    || TextUtils.isEmpty(ui.getUid())) {
                continue;
            }
            if (ui.getUid().equals(userId + "")) {
                ui.setSelf(true);
                hp = ui.getHp();
            } else {
                ui.setSelf(false);
            }
        }
    }

    /**
     * A position outside 1..size, a null list or a null entry gives false.
     */
    public boolean isMe(int rankingPosition) {
        if (rankingPosition > 0
                && rank != null
                && rank.size() >= rankingPosition) {
            GamingUserInfo ui = rank.get(rankingPosition - 1);
            if (ui != null) {
                return ui.isSelf();
            }
        }
        return false;
    }

    /**
     * Out-of-range positions, a null list and null entries are ignored.
     */
    public void updateUserState(int rankingPosition, int outState) {
        if (rankingPosition > 0
                && rank != null
                && rank.size() >= rankingPosition) {
            GamingUserInfo ui = rank.get(rankingPosition - 1);
            if (ui != null) {
                ui.setOut(outState);
            }
        }
    }

    /**
     * Counts the other users with a strictly higher score, giving a 0-based place. With others at
     * 90, 70 and 70, a user scoring 70 gets 1, because ties do not count. A score of 0 or less
     * returns -1 before the list is read.
     */
    public int getRanking(GamingUserInfo user) {
        int order = 0;
        if (user.getScore() <= 0) {
            return -1;
        }
        for (int i = 0; i < rank.size(); i++) {
            GamingUserInfo ui = rank.get(i);
            if (user.getUid().equals(ui.getUid())) {
                continue;
            }
            if (ui.getScore() > user.getScore()) {
                order++;
            }
        }
        return order;
    }
}
