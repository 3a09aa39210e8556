// Stand-in for the ShareSDK vendor SDK, written for this project.
package com.mob;

import android.content.Context;

public final class MobSDK {
  private static volatile Context context;

  private MobSDK() {
  }

  public static void init(Context context) {
    MobSDK.context = context;
  }

  /** The context given to init, or null before init. */
  public static Context getContext() {
    return context;
  }
}
