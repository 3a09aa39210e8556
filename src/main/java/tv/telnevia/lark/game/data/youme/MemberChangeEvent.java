/*
 * Pairs a channel id with an array of member changes and lets callers find the change recorded for
 * one user id.
 */
package tv.telnevia.lark.game.data.youme;

import com.youme.voiceengine.MemberChange;

public class MemberChangeEvent
{
    private String channelId;

    private MemberChange[] memberChanges;

    public MemberChangeEvent(String channelId, MemberChange[] memberChanges)
    {
        this.channelId = channelId;
        this.memberChanges = memberChanges;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    public MemberChange[] getMemberChanges()
    {
        return memberChanges;
    }

    public void setMemberChanges(MemberChange[] memberChanges)
    {
        this.memberChanges = memberChanges;
    }

    /**
     * 获取变化频道的用户
     * @param userId 用户id
     * @return 变化用户对象
     */
    public MemberChange getMember(String userId)
    {
        // A null array gives null, and null entries are skipped. The first entry whose userID
        // equals userId wins, so a later duplicate for the same user is never returned.
        if (memberChanges != null)
        {
            for (MemberChange change : memberChanges)
            {
                if (change != null && change.userID.equals(userId)) { return change; }
            }
        }
        return null;
    }
}
