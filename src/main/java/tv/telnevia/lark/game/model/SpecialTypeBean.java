/*
 * Read-only Gson model of one play-mode entry: its tag id (JSON tag_id), display name and icon.
 */
package tv.telnevia.lark.game.model;

import com.google.gson.annotations.SerializedName;

/**
 * 玩法列表中的一项
 */
public class SpecialTypeBean
{
    @SerializedName("tag_id")
    private int tagId;
    private String name;
    private String icon;

    public int getTagId()
    {
        return tagId;
    }

    public String getName()
    {
        return name;
    }

    public String getIcon()
    {
        return icon;
    }
}
