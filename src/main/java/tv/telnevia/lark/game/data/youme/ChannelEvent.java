/*
 * Holds a voice channel event's type, error code and channel id. All three are set by the
 * constructor and are read only through getters.
 */
package tv.telnevia.lark.game.data.youme;

/**
 * 语音频道事件：事件类型、错误码（远端音量事件中为音量）和频道 id
 */
public class ChannelEvent
{
    private int type;
    private int errorCode;
    private String channelId;

    public ChannelEvent(int type, int errorCode, String channelId)
    {
        this.type = type;
        this.errorCode = errorCode;
        this.channelId = channelId;
    }

    public int getType()
    {
        return type;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getChannelId()
    {
        return channelId;
    }
}
