/*
 * A lazily made singleton, registered as the voice engine's callback when getInstance first
 * creates it. Each event first updates the joined-channel set and then goes out on EventBus.
 */
package tv.telnevia.lark;

import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.game.data.youme.ChannelEvent;

/**
 * Receives the voice engine's events, keeps the set of joined channels and posts every event on
 * EventBus as type 183 with a ChannelEvent.
 */
public class YouMeSdkCallBackProxy implements YouMeCallBackInterface {

    private static YouMeSdkCallBackProxy instance;

    /**
     * Being a set, a channel joined twice is kept once. In this class only EVENT_LEAVED_ALL
     * removes entries, and it removes all of them.
     */
    private final Set<String> joinedChannels = new HashSet<>();

    public static YouMeSdkCallBackProxy getInstance() {
        if (instance == null) {
            instance = new YouMeSdkCallBackProxy();
            api.SetCallback(instance);
        }
        return instance;
    }

    public boolean checkChannelJoined(String channelId) {
        return joinedChannels.contains(channelId);
    }

    @Override
    public void onEvent(int event, int error, String channel, Object param) {
        if (event == api.EVENT_JOIN_OK) {
            joinedChannels.add(channel);
        } else if (event == api.EVENT_LEAVED_ALL) {
            joinedChannels.clear();
        }
        // Posted after the set is updated, so a subscriber calling checkChannelJoined sees the new
        // state.
        EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(183, new ChannelEvent(event, error, channel)));
    }
}
