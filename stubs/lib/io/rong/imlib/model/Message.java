// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.imlib.model;

public class Message {
  private final MessageContent content;

  public Message(MessageContent content) {
    this.content = content;
  }

  public MessageContent getContent() {
    return content;
  }
}
