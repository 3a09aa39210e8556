// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.imlib.model;

import android.os.Parcelable;

/** The body of a message; encode() gives the bytes sent over the wire. */
public abstract class MessageContent implements Parcelable {
  public abstract byte[] encode();
}
