/*
 * Shows the splash layout, then after 1500 ms opens HomeActivity when UserSession reports a login,
 * or LoginActivity otherwise. It then closes itself with the splash transition.
 */
package tv.telnevia.lark.login;

import android.os.Bundle;
import android.support.annotation.Nullable;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.session.UserSession;

public class SplashActivity extends BaseUIActivity {
    private final int splashDelay = 1500;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        App.postDelayed(this::routeNext, splashDelay);
    }

    private void routeNext() {
        // If AppUtils.isContextAlive reports the screen gone by the time the delay fires, no next
        // screen is opened.
        if (!AppUtils.isContextAlive(getContext())) {
            return;
        }
        if (UserSession.isMkLoggedIn()) {
            HomeActivity.start(getContext());
        } else {
            LoginActivity.start(getContext());
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
    }
}
