/*
 * Reports whether a network is available, checked against the application context.
 */
package tv.telnevia.lark.common.sound;

import tv.telnevia.lark.App;

public class MyNet {

    public static boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(App.getContext());
    }
}
