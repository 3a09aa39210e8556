/*
 * Read-only Gson model of one player's final standing. With no SerializedName, the field names are
 * the JSON keys themselves, and the getters keep their underscores.
 */
package tv.telnevia.lark.game.model;

/**
 * 游戏结果中一个玩家的成绩（msg 25 的 rank）
 */
public class GResultRankingBean
{
    private String uid;
    private String nick;
    private String photo_url;
    private int rank;
    private int rob_times;
    private int score;

    public String getUid()
    {
        return uid;
    }

    public String getNick()
    {
        return nick;
    }

    public String getPhoto_url()
    {
        return photo_url;
    }

    public int getRank()
    {
        return rank;
    }

    public int getRob_times()
    {
        return rob_times;
    }

    public int getScore()
    {
        return score;
    }
}
