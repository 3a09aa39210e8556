/*
 * Listens for incoming IM messages and republishes only those whose content is a CustomRoomChatMsg
 * on the default EventBus, as an event of type 172. Other messages are ignored, and false is
 * always returned.
 */
package tv.telnevia.lark.im;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.game.model.CustomRoomChatMsg;

public class MessageReceiver implements RongIMClient.OnReceiveMessageListener {
  @Override
  public boolean onReceived(Message message, int i) {
    MessageContent messageContent = message.getContent();
    if(messageContent instanceof CustomRoomChatMsg) {
      EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<MessageContent>(172, messageContent));
    }
    return false;
  }
}
