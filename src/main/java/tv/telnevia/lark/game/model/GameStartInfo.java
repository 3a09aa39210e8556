/*
 * Start-of-game payload carrying a fight id and the round's question list, read from fight_id and
 * question_list.
 */
package tv.telnevia.lark.game.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏开始
 */
public class GameStartInfo extends GameBaseInfo
{
    @SerializedName("fight_id")
    private int fightId;

    @SerializedName("question_list")
    private List<QuestionBean> questionList;

    public int getFightId()
    {
        return fightId;
    }

    public void setFightId(int fightId)
    {
        this.fightId = fightId;
    }

    public List<QuestionBean> getQuestionList()
    {
        return questionList;
    }

    public void setQuestionList(List<QuestionBean> questionList)
    {
        this.questionList = questionList;
    }

    /**
     * 是否拥有当前问题
     */
    public boolean hasQuestion(int idx)
    {
        // hasQuestion takes a zero-based index, unlike GameMsgModel's one-based questionId. On a
        // three-item list, idx 2 checks the third entry and idx 3 returns false, and a null entry
        // also counts as missing.
        if (questionList == null)
        {
            return false;
        }else if (questionList.size() <= idx){
            return false;
        }
        return questionList.get(idx) != null;

    }
}
