/*
 * Song card data: name, singer, a numeric scid and two lyric lines. GameMsgModel.getCurrentCard
 * returns one card per question, and when Gson reads it inside QuestionBean its JSON keys match
 * these snake_case field names, because no SerializedName is used.
 */
package tv.telnevia.lark.game.model;

public class MusicCardBean
{
    private String last_lrc;
    private String name;
    private String next_lrc;
    private int scid;
    private String singer;

    public String getLast_lrc()
    {
        return last_lrc;
    }

    public void setLast_lrc(String last_lrc)
    {
        this.last_lrc = last_lrc;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNext_lrc()
    {
        return next_lrc;
    }

    public void setNext_lrc(String next_lrc)
    {
        this.next_lrc = next_lrc;
    }

    public int getScid()
    {
        return scid;
    }

    public void setScid(int scid)
    {
        this.scid = scid;
    }

    public String getSinger()
    {
        return singer;
    }

    public void setSinger(String singer)
    {
        this.singer = singer;
    }
}
