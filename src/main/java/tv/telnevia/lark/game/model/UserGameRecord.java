/*
 * Gson model of a player's record. The score can be overwritten locally, while first_count maps to
 * firstCount and is read-only.
 */
package tv.telnevia.lark.game.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户的游戏记录：今日积分和连胜次数
 */
public class UserGameRecord
{
    private int score;
    @SerializedName("first_count")
    private int firstCount;

    public int getScore()
    {
        return score;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public int getFirstCount()
    {
        return firstCount;
    }
}
