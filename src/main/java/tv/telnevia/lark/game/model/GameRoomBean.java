/*
 * Describes a game room by address, room id, tag id, room type and tag name, using Gson names for
 * the snake_case keys. It is Parcelable so it can be passed between Android components. Room type
 * 0 is the snatch mode and 1 the segue mode, each with a display name, and GameMsgModel branches
 * on these values in hasGivenUp and isOut.
 */
package tv.telnevia.lark.game.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GameRoomBean implements Parcelable
{
    /**
     * Compared with roomType. A room JSON without room_type leaves the field at 0 under Gson,
     * which reads as TYPE_SNATCH.
     */
    public static final int TYPE_SNATCH = 0;
    public static final int TYPE_SEGUE = 1;

    public static final String NAME_SEGUE = "热歌接唱";
    public static final String NAME_SNATCH = "劲歌抢唱";

    /**
     * Empty-string defaults keep addr and roomId non-null when their keys are missing from the
     * JSON.
     */
    private String addr = "";

    @SerializedName("room_id")
    private String roomId = "";

    @SerializedName("tag_id")
    private int tagId;

    @SerializedName("room_type")
    private int roomType;

    /**
     * Without SerializedName, Gson fills this only from a key spelled tagName.
     */
    private String tagName;

    public GameRoomBean()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other mixes up the values.
     */
    protected GameRoomBean(Parcel in)
    {
        addr = in.readString();
        roomId = in.readString();
        tagId = in.readInt();
        roomType = in.readInt();
        tagName = in.readString();
    }

    public String getAddr()
    {
        return addr;
    }

    public void setAddr(String addr)
    {
        this.addr = addr;
    }

    public String getRoomId()
    {
        return roomId;
    }

    public void setRoomId(String roomId)
    {
        this.roomId = roomId;
    }

    public int getTagId()
    {
        return tagId;
    }

    public void setTagId(int tagId)
    {
        this.tagId = tagId;
    }

    public int getRoomType()
    {
        return roomType;
    }

    public void setRoomType(int roomType)
    {
        this.roomType = roomType;
    }

    public String getTagName()
    {
        return tagName;
    }

    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(addr);
        dest.writeString(roomId);
        dest.writeInt(tagId);
        dest.writeInt(roomType);
        dest.writeString(tagName);
    }

    public static final Creator<GameRoomBean> CREATOR = new Creator<GameRoomBean>()
    {
        @Override
        public GameRoomBean createFromParcel(Parcel in)
        {
            return new GameRoomBean(in);
        }

        @Override
        public GameRoomBean[] newArray(int size)
        {
            return new GameRoomBean[size];
        }
    };
}
