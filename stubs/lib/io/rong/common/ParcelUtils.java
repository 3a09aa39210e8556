// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.common;

import android.os.Parcel;

public final class ParcelUtils {
  private ParcelUtils() {
  }

  public static void writeToParcel(Parcel out, String value) {
    out.writeString(value);
  }

  public static String readFromParcel(Parcel in) {
    return in.readString();
  }
}
