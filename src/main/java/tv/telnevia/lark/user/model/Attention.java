/*
 * Holds follow counts for a user, read from JSON by Gson through the serialized names.
 */
package tv.telnevia.lark.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * 关注数据
 */

public class Attention {

    // 主动关注
    @SerializedName("initiative_count")
    private int initiativeCount = 0;

    // 被关注
    @SerializedName("passive_count")
    private int passiveCount = 0;

    /**
     * Counted separately from the two counts above; the code does not relate them.
     */
    @SerializedName("concern_count")
    private int concernCount = 0;

    /**
     * Like the other counts, this stays 0 when its key is missing from the JSON, because the field
     * initializers run in the implicit no-argument constructor.
     */
    public int getConcernCount() {
        return concernCount;
    }

    public void setConcernCount(int concernCount) {
        this.concernCount = concernCount;
    }

    public int getInitiativeCount() {
        return initiativeCount;
    }

    public void setInitiativeCount(int initiativeCount) {
        this.initiativeCount = initiativeCount;
    }

    public int getPassiveCount() {
        return passiveCount;
    }

    public void setPassiveCount(int passiveCount) {
        this.passiveCount = passiveCount;
    }
}
