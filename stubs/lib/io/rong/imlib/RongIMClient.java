// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An in-process IM client and chat-room server. Connecting needs a token from the app's server,
 * which issues IM tokens as "<uid>:<random>", so the user id is the part before the first ':'.
 * A message sent to a chat room is delivered to the receive listener, as the IM server delivers a
 * room message to its members. All callbacks run on the main thread.
 */
public class RongIMClient {
  private static final RongIMClient INSTANCE = new RongIMClient();
  private static final Object LOCK = new Object();
  private static final Set<Class<? extends MessageContent>> MESSAGE_TYPES = new HashSet<>();
  // Chat room id -> ids of the users in it.
  private static final Map<String, Set<String>> ROOMS = new HashMap<>();

  private static Context context;
  private static ConnectionStatusListener.ConnectionStatus status =
      ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
  private static String userId;
  private static OnReceiveMessageListener receiveListener;
  private static int unreadCount;

  private RongIMClient() {
  }

  public static void init(Context context) {
    synchronized (LOCK) {
      RongIMClient.context = context;
    }
  }

  /** Records a message type; the type must carry a MessageTag. */
  public static void registerMessageType(Class<? extends MessageContent> type) {
    if (type.getAnnotation(MessageTag.class) == null) {
      throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
    }
    synchronized (LOCK) {
      MESSAGE_TYPES.add(type);
    }
  }

  public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
    synchronized (LOCK) {
      receiveListener = listener;
    }
  }

  public static void connect(String token, final ConnectCallback callback) {
    int colon = token == null ? -1 : token.indexOf(':');
    if (colon <= 0) {
      post(callback::onTokenIncorrect);
      return;
    }
    final String id = token.substring(0, colon);
    synchronized (LOCK) {
      userId = id;
      status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }
    post(() -> callback.onSuccess(id));
  }

  public static RongIMClient getInstance() {
    return INSTANCE;
  }

  public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
    synchronized (LOCK) {
      return status;
    }
  }

  /** Disconnects and leaves every chat room. */
  public void disconnect() {
    synchronized (LOCK) {
      for (Set<String> members : ROOMS.values()) {
        members.remove(userId);
      }
      userId = null;
      status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }
  }

  public void logout() {
    disconnect();
  }

  /** Joins a chat room. The count of earlier messages to fetch is ignored: rooms keep no history. */
  public void joinChatRoom(String roomId, int defMessageCount, final OperationCallback callback) {
    synchronized (LOCK) {
      if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
        post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
        return;
      }
      Set<String> members = ROOMS.get(roomId);
      if (members == null) {
        members = new HashSet<>();
        ROOMS.put(roomId, members);
      }
      members.add(userId);
    }
    post(callback::onSuccess);
  }

  public void quitChatRoom(String roomId, final OperationCallback callback) {
    synchronized (LOCK) {
      Set<String> members = ROOMS.get(roomId);
      if (userId == null || members == null || !members.remove(userId)) {
        post(() -> callback.onError(ErrorCode.NOT_IN_CHATROOM));
        return;
      }
    }
    post(callback::onSuccess);
  }

  /**
   * Sends content to a chat room the user is in. pushContent and pushData are for offline push,
   * which the stand-in does not do.
   */
  public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
      String pushContent, String pushData, final SendImageMessageCallback callback) {
    final Message message;
    final ErrorCode error;
    final OnReceiveMessageListener listener;
    synchronized (LOCK) {
      message = new Message(type, targetId, userId, content);
      Set<String> members = ROOMS.get(targetId);
      if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
        error = ErrorCode.NOT_CONNECTED;
      } else if (members == null || !members.contains(userId)) {
        error = ErrorCode.NOT_IN_CHATROOM;
      } else {
        error = null;
      }
      listener = receiveListener;
      if (error == null && listener == null) {
        unreadCount++;
      }
    }
    post(() -> {
      if (error != null) {
        callback.onError(message, error);
        return;
      }
      callback.onAttached(message);
      callback.onSuccess(message);
      if (listener != null) {
        listener.onReceived(message, 0);
      }
    });
  }

  /** Counts the messages delivered while no receive listener was set. */
  public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
    final int count;
    synchronized (LOCK) {
      count = unreadCount;
    }
    post(() -> callback.onSuccess(count));
  }

  /** The stand-in keeps no blacklist, so removing a user from it always succeeds. */
  public void removeFromBlacklist(String userId, final OperationCallback callback) {
    if (callback != null) {
      post(callback::onSuccess);
    }
  }

  private static void post(Runnable task) {
    new Handler(Looper.getMainLooper()).post(task);
  }

  public enum ErrorCode {
    NOT_CONNECTED,
    NOT_IN_CHATROOM
  }

  public interface ConnectionStatusListener {
    enum ConnectionStatus {
      CONNECTED,
      DISCONNECTED
    }
  }

  public interface OnReceiveMessageListener {
    /** left is the number of messages still to come; returns true when the message was handled. */
    boolean onReceived(Message message, int left);
  }

  public abstract static class ResultCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorCode errorCode);
  }

  /** onSuccess gets the connected user id, a String. */
  public abstract static class ConnectCallback {
    public abstract void onSuccess(Object userId);

    public abstract void onTokenIncorrect();

    public abstract void onError(ErrorCode errorCode);
  }

  public abstract static class OperationCallback {
    public abstract void onSuccess();

    public abstract void onError(ErrorCode errorCode);
  }

  public abstract static class SendImageMessageCallback {
    public abstract void onAttached(Message message);

    public abstract void onError(Message message, ErrorCode errorCode);

    public abstract void onSuccess(Message message);

    public abstract void onProgress(Message message, int progress);
  }
}
