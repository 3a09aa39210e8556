// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.imlib.model;

public class Conversation {
  public enum ConversationType {
    CHATROOM
  }
}
