// Stand-in for the ShareSDK vendor SDK, written for this project.
package com.mob;

import android.content.Context;

public final class MobSDK {
  private MobSDK() {
  }

  /** The stand-in platforms need no app keys or context, so there is nothing to set up. */
  public static void init(Context context) {
  }
}
