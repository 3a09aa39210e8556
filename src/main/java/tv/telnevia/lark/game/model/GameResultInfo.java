/*
 * Result payload of a finished game: extends a base info type with a ranking list and looks up one
 * player's entry by numeric uid.
 */
package tv.telnevia.lark.game.model;

import java.util.List;

/**
 * 游戏结果推送
 */
public class GameResultInfo extends GameBaseInfo
{
    private List<GResultRankingBean> rank;

    public List<GResultRankingBean> getRank()
    {
        return rank;
    }

    public void setRank(List<GResultRankingBean> rank)
    {
        this.rank = rank;
    }

    /**
     * 获取我的游戏成绩
     * @return GResultRankingBean
     */
    public GResultRankingBean getMyRecord(int uid)
    {
        // Each entry's uid string is matched with the decimal text of uid, and null entries are
        // skipped. The first match wins, and null is returned when there is no list or no match.
        if (rank != null)
        {
            for (int i = 0; i < rank.size(); i++)
            {
                GResultRankingBean bean = rank.get(i);
                if (bean != null && bean.getUid().equals("" + uid))
                {
                    return bean;
                }
            }
        }

        return null;
    }
}
