/*
 * Gson model of the player at one seat. Server fields are filled by field name or by
 * SerializedName, and among them only out has a setter. The three local flags have plain getters
 * and setters and do not affect the server fields. A seat's occupancy is decided only by uid.
 */
package tv.telnevia.lark.game.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 房间座位上的玩家（msg 3 的 seats、msg 40 的 rank）。focus、handsRaised、self 只在本地使用
 */
public class GamingUserInfo
{
    private String uid;
    private String nick;
    /**
     * The JSON keys photo_url and seat_num are mapped to these camelCase fields; without the
     * annotations they would stay unset.
     */
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("seat_num")
    private int seatNum;
    private int sex;
    private int ready;
    private int hp;
    private int score;
    private int out;

    private boolean focus;
    private boolean handsRaised;
    private boolean self;

    public String getUid()
    {
        return uid;
    }

    public String getNick()
    {
        return nick;
    }

    public String getPhotoUrl()
    {
        return photoUrl;
    }

    public int getSeatNum()
    {
        return seatNum;
    }

    public int getSex()
    {
        return sex;
    }

    public int getReady()
    {
        return ready;
    }

    public int getHp()
    {
        return hp;
    }

    public int getScore()
    {
        return score;
    }

    public void setOut(int out)
    {
        this.out = out;
    }

    public boolean isFocus()
    {
        return focus;
    }

    public void setFocus(boolean focus)
    {
        this.focus = focus;
    }

    public boolean isHandsRaised()
    {
        return handsRaised;
    }

    public void setHandsRaised(boolean handsRaised)
    {
        this.handsRaised = handsRaised;
    }

    public boolean isSelf()
    {
        return self;
    }

    public void setSelf(boolean self)
    {
        this.self = self;
    }

    /**
     * 空座位没有 uid
     */
    public boolean isEmpty()
    {
        // TextUtils.isEmpty treats both null and "" as empty, so a seat with a missing or blank
        // uid counts as vacant.
        return TextUtils.isEmpty(uid);
    }
}
