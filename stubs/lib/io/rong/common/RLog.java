// Stand-in for the RongCloud IMLib vendor SDK, written for this project.
package io.rong.common;

import android.util.Log;

public final class RLog {
  private RLog() {
  }

  public static void e(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }
}
