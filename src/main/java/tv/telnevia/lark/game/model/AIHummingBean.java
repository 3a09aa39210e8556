/*
 * Holds one matched song's title; toString returns that title, even when it is null.
 */
package tv.telnevia.lark.game.model;

/**
 * 哼唱识别出的一首歌
 */
public class AIHummingBean
{
    private String title;

    public String getTitle()
    {
        return title;
    }

    @Override
    public String toString()
    {
        return title;
    }
}
