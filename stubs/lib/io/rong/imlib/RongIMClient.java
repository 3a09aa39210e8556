// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An in-process IM client and chat-room server. Connecting needs a token from the app's server,
 * which issues IM tokens as "<uid>:<random>", so the user id is the part before the first ':'.
 * The server delivers a message sent to a chat room to the room's other members, each getting a
 * copy decoded from the sent bytes, as the IM server does. This process's client is one member;
 * another member's device is a Connection. It carries chat-room messages only, and those count
 * toward no unread total. All callbacks run on the main thread.
 */
public class RongIMClient {
  private static final RongIMClient INSTANCE = new RongIMClient();
  private static final Object LOCK = new Object();
  // Every connected device; this process's client is CLIENT.
  private static final List<Connection> CONNECTIONS = new ArrayList<>();
  private static final Connection CLIENT = new Connection(null, null);

  private RongIMClient() {
  }

  /** Nothing to set up: the client and its server run in this process. */
  public static void init(Context context) {
  }

  /** A message is decoded by its own class's byte[] constructor, so no type needs registering. */
  public static void registerMessageType(Class<? extends MessageContent> type) {
  }

  public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
    synchronized (LOCK) {
      CLIENT.listener = listener;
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
      CLIENT.userId = id;
    }
    post(() -> callback.onSuccess(id));
  }

  public static RongIMClient getInstance() {
    return INSTANCE;
  }

  public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
    synchronized (LOCK) {
      return CLIENT.userId != null ? ConnectionStatusListener.ConnectionStatus.CONNECTED
          : ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }
  }

  /** Disconnects and leaves every chat room. */
  public void disconnect() {
    synchronized (LOCK) {
      CLIENT.rooms.clear();
      CLIENT.userId = null;
    }
  }

  public void logout() {
    disconnect();
  }

  /** Joins a chat room. The count of earlier messages to fetch is ignored: rooms keep no history. */
  public void joinChatRoom(String roomId, int defMessageCount, final OperationCallback callback) {
    synchronized (LOCK) {
      if (CLIENT.userId == null) {
        post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
        return;
      }
      CLIENT.joinChatRoom(roomId);
    }
    post(callback::onSuccess);
  }

  public void quitChatRoom(String roomId, final OperationCallback callback) {
    synchronized (LOCK) {
      CLIENT.rooms.remove(roomId);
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
    final ErrorCode error = CLIENT.sendMessage(targetId, content);
    post(() -> {
      if (error != null) {
        callback.onError(message, error);
        return;
      }
      callback.onAttached(message);
      callback.onSuccess(message);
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

  /**
   * One device's connection to the IM server, signed in as userId, with the listener that gets
   * the messages delivered to it. A new one is connected and in no chat room.
   */
  public static final class Connection {
    private final Set<String> rooms = new HashSet<>();
    private String userId;
    private OnReceiveMessageListener listener;

    public Connection(String userId, OnReceiveMessageListener listener) {
      this.userId = userId;
      this.listener = listener;
      synchronized (LOCK) {
        CONNECTIONS.add(this);
      }
    }

    public void joinChatRoom(String roomId) {
      synchronized (LOCK) {
        rooms.add(roomId);
      }
    }

    public void disconnect() {
      synchronized (LOCK) {
        CONNECTIONS.remove(this);
      }
    }

    /** Delivers content to the room's other members; returns why it can't, or null. */
    public ErrorCode sendMessage(String roomId, MessageContent content) {
      synchronized (LOCK) {
        if (userId == null) {
          return ErrorCode.NOT_CONNECTED;
        }
        if (!rooms.contains(roomId)) {
          return ErrorCode.NOT_IN_CHATROOM;
        }
        for (Connection member : CONNECTIONS) {
          final OnReceiveMessageListener to = member.listener;
          if (member != this && member.userId != null && to != null && member.rooms.contains(roomId)) {
            final Message copy = new Message(decode(content));
            post(() -> to.onReceived(copy, 0));
          }
        }
        return null;
      }
    }

    private static MessageContent decode(MessageContent content) {
      try {
        return content.getClass().getConstructor(byte[].class).newInstance((Object) content.encode());
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException(e);
      }
    }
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
