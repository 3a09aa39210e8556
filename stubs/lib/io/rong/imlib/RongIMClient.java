// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashSet;
import java.util.Set;

/**
 * An in-process IM client and chat-room server. Connecting needs a token from the app's server,
 * which issues IM tokens as "<uid>:<random>", so the user id is the part before the first ':'.
 * A message sent to a chat room the user has joined is delivered to the receive listener, as the
 * IM server delivers a room message to its members. It carries chat-room messages only, and those
 * count toward no unread total. All callbacks run on the main thread.
 */
public class RongIMClient {
  private static final RongIMClient INSTANCE = new RongIMClient();
  private static final Object LOCK = new Object();
  // The chat rooms the connected user is in.
  private static final Set<String> ROOMS = new HashSet<>();

  private static String userId;
  private static OnReceiveMessageListener receiveListener;

  private RongIMClient() {
  }

  /** Nothing to set up: the client and its server run in this process. */
  public static void init(Context context) {
  }

  /** Messages pass within this process as objects, so no type needs decoding from the wire. */
  public static void registerMessageType(Class<? extends MessageContent> type) {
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
    }
    post(() -> callback.onSuccess(id));
  }

  public static RongIMClient getInstance() {
    return INSTANCE;
  }

  public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
    synchronized (LOCK) {
      return userId != null ? ConnectionStatusListener.ConnectionStatus.CONNECTED
          : ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }
  }

  /** Disconnects and leaves every chat room. */
  public void disconnect() {
    synchronized (LOCK) {
      ROOMS.clear();
      userId = null;
    }
  }

  public void logout() {
    disconnect();
  }

  /** Joins a chat room. The count of earlier messages to fetch is ignored: rooms keep no history. */
  public void joinChatRoom(String roomId, int defMessageCount, final OperationCallback callback) {
    synchronized (LOCK) {
      if (userId == null) {
        post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
        return;
      }
      ROOMS.add(roomId);
    }
    post(callback::onSuccess);
  }

  public void quitChatRoom(String roomId, final OperationCallback callback) {
    synchronized (LOCK) {
      ROOMS.remove(roomId);
    }
    post(callback::onSuccess);
  }

  /**
   * Sends content to a chat room the user is in. pushContent and pushData are for offline push,
   * which the stand-in does not do.
   */
  public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
      String pushContent, String pushData, final SendImageMessageCallback callback) {
    final Message message = new Message(content);
    final ErrorCode error;
    final OnReceiveMessageListener listener;
    synchronized (LOCK) {
      if (userId == null) {
        error = ErrorCode.NOT_CONNECTED;
      } else if (!ROOMS.contains(targetId)) {
        error = ErrorCode.NOT_IN_CHATROOM;
      } else {
        error = null;
      }
      listener = receiveListener;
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

  /** Chat-room messages are the only ones carried, and they count as none unread. */
  public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
    post(() -> callback.onSuccess(0));
  }

  /** The stand-in keeps no blacklist, so there is nothing to remove. */
  public void removeFromBlacklist(String userId, OperationCallback callback) {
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
