/*
 * Initializes the Rong IM SDK only in the app's main process or in the io.rong.push process, and
 * registers CustomRoomChatMsg with it. Any exception is printed and swallowed, so application
 * startup continues.
 */
package tv.telnevia.lark.im;

import android.app.Application;
import android.util.Log;

import io.rong.imlib.RongIMClient;

import tv.telnevia.lark.App;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.game.model.CustomRoomChatMsg;

public class RongInitializer {
	public static void init(Application application){
		try {
			if (application.getApplicationInfo().packageName.equals(AppUtils.getProcessName(App.getAppContext())) ||
				"io.rong.push".equals(AppUtils.getProcessName(App.getAppContext()))) {
				Log.d("RongInit", "融云sdk 初始化 ");
				RongIMClient.init(App.getAppContext());
				RongIMClient.registerMessageType(CustomRoomChatMsg.class);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
