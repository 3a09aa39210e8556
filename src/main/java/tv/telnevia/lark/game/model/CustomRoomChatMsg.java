/*
 * Defines a custom chat message for the Rong IM library, tagged DS:RoomChatMsg with the counted
 * and persisted flags. Its fields (type, user id, name, photo, comment, sex, seat) travel as one
 * JSON string: getContent rebuilds that string from the fields, and setContent parses it back into
 * them. On the wire, encode puts the string under a "content" key in a UTF-8 JSON object, and the
 * byte[] constructor unwraps it. Parceling writes and reads the same inner string, so every path
 * ends in setContent.
 */
package tv.telnevia.lark.game.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "DS:RoomChatMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomRoomChatMsg extends MessageContent
{
    public static final String SYSTEM_ID = "system_id";
    /**
     * 房间消息类型
     */
    public static final int TYPE_ROOM = 1;

    /**
     * 房间关注消息类型
     */
    public static final int TYPE_FOLLOWED = 2;

    /**
     * 系统消息类型
     */
    public static final int TYPE_SYSTEM = 3;

    /**
     * Starts as TYPE_ROOM, and content without a type key leaves it unchanged.
     */
    private int type = TYPE_ROOM;

    private String userId = "";

    private String name = "";

    private String photoUrl = "";

    private String comment = "";

    private int sex = 0;

    /**
     * 座位号
     */
    private int seatNum = 0;

    /**
     * Last JSON form of the fields. getContent overwrites it on every call, so a string passed to
     * setContent is kept verbatim only until the next getContent.
     */
    private String content;

    protected CustomRoomChatMsg()
    {
    }

    public CustomRoomChatMsg(Parcel in)
    {
        // The parcel holds only the content string, so every field is restored by parsing it.
        setContent(ParcelUtils.readFromParcel(in));
    }

    public CustomRoomChatMsg(byte[] data)
    {
        String jsonStr = null;
        try
        {
            jsonStr = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            RLog.e("JSONException", e.getMessage());
        }
        try
        {
            // A malformed payload is logged and leaves every field at its default, and a payload
            // without a content key leaves them at their defaults with nothing logged.
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content"))
            {
                setContent(jsonObj.getString("content"));
            }
        }
        catch (JSONException e)
        {
            RLog.e("JSONException", e.getMessage());
        }
    }

    /**
     * Builds a room-type message; sex and seatNum stay 0 unless set afterwards.
     */
    public static CustomRoomChatMsg obtain(String userId, String name, String photoUrl, String comment)
    {

        CustomRoomChatMsg model = new CustomRoomChatMsg();
        model.setUserId(userId);
        model.setName(name);
        model.setPhotoUrl(photoUrl);
        model.setComment(comment);
        model.setType(TYPE_ROOM);
        return model;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public byte[] encode()
    {
        JSONObject jsonObj = new JSONObject();

        try
        {
            // getContent normally returns a non-empty JSON object string, so the content key is
            // normally written; an empty result would encode as {}.
            if (!TextUtils.isEmpty(getContent()))
            {
                jsonObj.put("content", getContent());
            }
        }
        catch (JSONException e)
        {
            RLog.e("JSONException", e.getMessage());
        }

        try
        {
            // Null is returned below only if UTF-8 encoding is unsupported.
            return jsonObj.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the content string is parceled, and it carries every field.
        ParcelUtils.writeToParcel(dest, getContent());
    }

    public static final Creator<CustomRoomChatMsg> CREATOR = new Creator<CustomRoomChatMsg>()
    {

        @Override
        public CustomRoomChatMsg createFromParcel(Parcel source)
        {
            return new CustomRoomChatMsg(source);
        }

        @Override
        public CustomRoomChatMsg[] newArray(int size)
        {
            return new CustomRoomChatMsg[size];
        }
    };


    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPhotoUrl()
    {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl)
    {
        this.photoUrl = photoUrl;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getSex()
    {
        return sex;
    }

    public void setSex(int sex)
    {
        this.sex = sex;
    }

    public int getSeatNum()
    {
        return seatNum;
    }

    public void setSeatNum(int seatNum)
    {
        this.seatNum = seatNum;
    }

    /**
     * Rebuilds content from the current fields on each call, so setter changes show at once. For
     * example, type 1 and seatNum 3 give a JSON object containing "type":1 and "seatNum":3 next to
     * the other five keys.
     */
    public String getContent()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("type", getType());
            jsonObject.put("name", getName());
            jsonObject.put("photoUrl", getPhotoUrl());
            jsonObject.put("userId", getUserId());
            jsonObject.put("comment", getComment());
            jsonObject.put("sex", getSex());
            jsonObject.put("seatNum", getSeatNum());
            content = jsonObject.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return content;
    }

    public void setContent(String content)
    {
        // The raw string is stored before parsing, so it is kept even if parsing fails. Only keys
        // that are present update fields, so absent keys keep earlier values, and a type, sex or
        // seatNum value that cannot be read as a number becomes 0.
        this.content = content;
        try
        {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("type"))
            {
                setType(jsonObject.optInt("type"));
            }
            if (jsonObject.has("name"))
            {
                setName(jsonObject.optString("name"));
            }

            if (jsonObject.has("photoUrl"))
            {
                setPhotoUrl(jsonObject.optString("photoUrl"));
            }

            if (jsonObject.has("userId"))
            {
                setUserId(jsonObject.optString("userId"));
            }

            if (jsonObject.has("comment"))
            {
                setComment(jsonObject.optString("comment"));
            }

            if (jsonObject.has("sex"))
            {
                setSex(jsonObject.optInt("sex"));
            }

            if (jsonObject.has("seatNum"))
            {
                setSeatNum(jsonObject.optInt("seatNum"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
