/*
 * Holds the two login pages in a pager, with phone entry at index 0 and code entry at index 1, and
 * reacts to the messages the pages dispatch. Message 100 moves to the code page and hands it the
 * VerificationInfo; 101 leaves for home. Back on the code page returns to the phone page and
 * resets the resend countdown. Every finish reports RESULT_OK to the caller.
 */
package tv.telnevia.lark.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseFragmentPagerAdapter;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.tilt.TiltImageHelper;
import tv.telnevia.lark.home.HomeActivity;
import tv.telnevia.lark.login.model.VerificationInfo;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.view.ViewPagerParent;

public class LoginPhoneActivity extends BaseUIActivity {
    /**
     * The array order fixes the page indexes used by handleMessage, onPageSelected and
     * onBackPressed.
     */
    private static final Class<?>[] fragmentClasses = {EnterPhoneFragment.class, EnterVerificationFragment.class};
    private BaseFragmentPagerAdapter adapter;
    private ViewPagerParent viewPager;
    private EnterVerificationFragment verificationFragment;
    private TiltImageHelper foregroundHelper;

    public static void start(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, LoginPhoneActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        initPager();
    }

    @Override
    protected void initViews() {
        // View setup happens in initPager, called from onCreate.
        unregisterEventBus();
    }

    private void initPager() {
        viewPager = (ViewPagerParent) findViewById(R.id.login_phone_view_pager);
        adapter = new BaseFragmentPagerAdapter(this) {
            @Override
            public Class<?>[] getFragmentClasses() {
                return fragmentClasses;
            }
        };
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps the hidden page created as well.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position, false);
                if (position == 1) {
                    verificationFragment = (EnterVerificationFragment) adapter.getFragment(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setPagingEnabled(false);
        viewPager.setEnableIntercept(false);
        foregroundHelper = new TiltImageHelper(this, findViewById(R.id.foreground_img));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tilt effect runs only while the activity is resumed; it is started here and stopped
        // in onPause.
        foregroundHelper.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        foregroundHelper.stop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // phone number entered, show the verification code page
            case 100:
                // Switching first lets onPageSelected assign verificationFragment, which is set
                // nowhere else, before showVerification uses it two lines below.
                viewPager.setCurrentItem(1);
                VerificationInfo info = (VerificationInfo) msg.obj;
                verificationFragment.showVerification(info);
                break;
            // login succeeded
            case 101:
                routeToHome();
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onBackPressed() {
        if (viewPager == null || viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            // From the code page, back returns to the phone page instead of leaving, and the
            // countdown is reset so the next send begins from 60.
            viewPager.setCurrentItem(0);
            if (verificationFragment != null) {
                verificationFragment.resetResendCountdown();
            }
        }
    }

    public void routeToHome() {
        // verifyCallback sets the login flag before dispatching 101, so the home branch is the
        // normal one; otherwise the screen just closes.
        if (UserSession.isMkLoggedIn()) {
            HomeActivity.start(getContext());
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every call to finish reports RESULT_OK, whether it comes through routeToHome or another
        // exit.
        setResult(RESULT_OK);
        super.finish();
    }
}
