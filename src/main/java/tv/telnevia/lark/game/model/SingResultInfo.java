/*
 * Gson model of a singing result. As a GameBaseInfo subtype it carries the question id, seat
 * number, score and out value, with the two snake_case keys mapped through SerializedName.
 */
package tv.telnevia.lark.game.model;

import com.google.gson.annotations.SerializedName;

/**
 * 演唱结果（msg 37）
 */
public class SingResultInfo extends GameBaseInfo
{
    @SerializedName("question_id")
    private int questionId;
    @SerializedName("seat_num")
    private int seatNum;
    private int score;
    private int out;

    public int getQuestionId()
    {
        return questionId;
    }

    public int getSeatNum()
    {
        return seatNum;
    }

    public int getScore()
    {
        return score;
    }

    public int getOut()
    {
        return out;
    }
}
