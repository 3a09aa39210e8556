/*
 * Profile screen for the uid given to start: it hosts a UserProfileFragment in R.id.layout_main
 * and passes the uid and profile_from 2 as fragment arguments. The back key goes to the fragment's
 * image watcher first.
 */
package tv.telnevia.lark.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseUIActivity;

/**
 * 个人主页
 */
public class ProfileActivity extends BaseUIActivity {

    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("profile_uid", uid);
        context.startActivity(intent);
    }

    private UserProfileFragment profileFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        int uid = getIntent().getIntExtra("profile_uid", 0);
        profileFragment = new UserProfileFragment();
        // An empty Bundle is attached before filling it, so both values are in place before the
        // fragment is added.
        profileFragment.setArguments(new Bundle());
        if (profileFragment.getArguments() != null) {
            profileFragment.getArguments().putInt("profile_uid", uid);
            profileFragment.getArguments().putInt("profile_from", 2);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layout_main, profileFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initViews() {
        // Registers this activity for EventBus events as part of view setup.
        registerEventBus();
    }

    @Override
    public void onBackPressed() {
        // 由 fragment 先处理返回键
        if (profileFragment != null && (profileFragment.getImageWatcher() == null || !profileFragment.getImageWatcher().handleBackPressed())) {
            super.onBackPressed();
        }
    }
}
