/*
 * Wraps the Rong IM client as a lazily created singleton for chat-room messaging. ensureConnected
 * drives the login chain: if the client is not connected, requestToken fetches a token over HTTP
 * and connectRong registers the shared MessageReceiver and connects. On success the Rong user id
 * is stored in preferences, and when a local user exists the total unread count is posted on the
 * EventBus as type 173. Join, quit and send calls go straight to the client, and their results are
 * only logged or not handled.
 */
package tv.telnevia.lark.im;

import android.content.SharedPreferences;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.game.model.CustomRoomChatMsg;
import tv.telnevia.lark.im.data.RongToken;
import tv.telnevia.lark.login.session.UserSession;

/**
 * 融云服务类
 */

public class RongImManager {
  private static String TAG = "HomeIMAPI";
  private static RongImManager instance = null;
  /**
   * Created once in the constructor and registered again on every connect, so all incoming
   * messages pass through the same receiver.
   */
  private MessageReceiver messageReceiver = null;

  /**
   * Synchronized so that concurrent first calls cannot build two instances.
   */
  public static synchronized RongImManager getInstance() {
    if (instance == null) {
      instance = new RongImManager();
    }
    return instance;
  }

  private RongImManager() {
    messageReceiver = new MessageReceiver();
  }

  /**
   * Does nothing when already connected. Otherwise the connection completes asynchronously, so
   * isConnected may still be false right after this returns.
   */
  public void ensureConnected() {
    if (!isConnected()) {
      Logger.logVerbose(TAG, "没有登录IM,现在登录");
      requestToken();
    }
  }

  public void joinChatRoom(String roomId) {
    RongIMClient.getInstance().joinChatRoom(roomId, 5, new RongIMClient.OperationCallback() {
      @Override
      public void onSuccess() {
        Logger.logVerbose("RongCloudAPI", "joinGroup:onSuccess");
      }

      @Override
      public void onError(RongIMClient.ErrorCode errorCode) {
        Logger.logVerbose("RongCloudAPI", "onError:"+errorCode);
      }
    });
  }

  public void quitChatRoom(String roomId) {
    RongIMClient.getInstance().quitChatRoom(roomId, new RongIMClient.OperationCallback() {
      @Override
      public void onSuccess() {

      }

      @Override
      public void onError(RongIMClient.ErrorCode errorCode) {

      }
    });
  }

  public void logout() {
    RongIMClient.getInstance().disconnect();
    RongIMClient.getInstance().logout();
  }

  public void sendTextMessage(String localRoomID, String text) {
    // Messages are sent only for a stored user with a positive uid; otherwise the call returns
    // silently. The uid is sent as a decimal string, so uid 42 becomes "42".
    MKUser user = UserSession.loadUser();
    if (user == null || user.getUid() <= 0) {
      return;
    }
    RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM,
      localRoomID,
      CustomRoomChatMsg.obtain("" + user.getUid(), user.getNick(), user.getPhotoUrl(), text),
      null,
      null,
      new RongIMClient.SendImageMessageCallback() {
        @Override
        public void onAttached(Message message) {

        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {

        }

        @Override
        public void onSuccess(Message message) {
        }

        @Override
        public void onProgress(Message message, int i) {

        }
      });
  }

  /**
   * Uses the same logged-in guard as sendTextMessage, but sends the caller's message unchanged, so
   * the sender fields come from the caller.
   */
  public void sendCustomMessage(String targetId, CustomRoomChatMsg msg) {
    MKUser user = UserSession.loadUser();
    if (user == null || user.getUid() <= 0) {
      return;
    }
    RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM,
      targetId,
      msg,
      null,
      null,
      new RongIMClient.SendImageMessageCallback() {
        @Override
        public void onAttached(Message message) {

        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {

        }

        @Override
        public void onSuccess(Message message) {
        }

        @Override
        public void onProgress(Message message, int i) {

        }
      });
  }

  public boolean isConnected() {
    // True only for CONNECTED. Connecting, or any other status, counts as not connected.
    return RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED ==  RongIMClient.getInstance().getCurrentConnectionStatus();
  }

  private void requestToken() {
    new HttpRequest.Builder()
      .setUrl(ApiUrls.imToken)
      .build()
      .getJson(new ApiCallback<ResultData<RongToken>>() {
        @Override
        public void onSuccess(ResultData<RongToken> bean, String raw, int code) {
          // A body code of 0 carries the token. A non-zero code or a transport error ends the
          // chain in handleTokenFailure, and the client stays unconnected.
          if (bean.getCode() == 0) {
            connectRong(bean.getData().getToken());
          } else {
            handleTokenFailure(bean.getMessage());
          }
        }

        @Override
        public void onError(int code, String error) {
          handleTokenFailure(error);
        }
      });
  }

  private void connectRong(String token) {
    // The receiver is registered before connecting, so it is already in place when the connection
    // succeeds.
    RongIMClient.setOnReceiveMessageListener(messageReceiver);
    RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
      @Override
      public void onSuccess(Object o) {
        handleConnected((String)o);
      }

      @Override
      public void onTokenIncorrect() {
        Logger.logVerbose("RongCloudAPI", "onTokenIncorrect");
        ToastUtil.showCached("即时通讯Token错误");
      }

      @Override
      public void onError(RongIMClient.ErrorCode errorCode) {
        Logger.logVerbose("RongCloudAPI", "onError:" + errorCode);
        ToastUtil.showCached("即时通讯连接错误：" + errorCode);
      }

      void handleConnected(String userId) {
        Logger.logVerbose("RongCloudAPI", "onSuccess:" + userId);
        // An empty user id skips both saving the id and fetching the unread count.
        if (!TextUtils.isEmpty(userId)) {
          saveRongId(userId);
          if (UserSession.loadUser() != null) {
            fetchUnreadCount();
          }
        }
      }
    });
  }

  private void handleTokenFailure(String message) {
    // nothing to do now
  }

  private void saveRongId(String s) {
    SharedPreferences.Editor preEdit =
      AppUtils.getPreferences().edit();
    preEdit.putString("loginrongimid", s);
    // commit writes synchronously, so the id is stored before the unread count is requested.
    preEdit.commit();
  }

  private void fetchUnreadCount() {
    RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback() {
      @Override
      public void onSuccess(Object o) {
        handleUnreadCount((Integer)o);
      }

      @Override
      public void onError(RongIMClient.ErrorCode errorCode) {

      }

      void handleUnreadCount(Integer unreadCount) {
        // Null or negative counts are not posted, so subscribers only receive counts of zero or
        // more.
        if (unreadCount != null && unreadCount >= 0) {
          EventBus.getDefault()
            .post(new EventBusKeyDefine.EventBusMsgData<Integer>(
              173, unreadCount));
        }
      }
    });
  }
}
