/*
 * Gson-mapped message carrying a question id and a seat number, on top of the base game fields.
 */
package tv.telnevia.lark.game.model;

import com.google.gson.annotations.SerializedName;

/*
question_id: 问题ID
seat_num: 座位号
*/
public class SegueInfo extends GameBaseInfo {
    @SerializedName("question_id")
    private int questionId;
    @SerializedName("seat_num")
    private int seatNum;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(int seatNum) {
        this.seatNum = seatNum;
    }
}
