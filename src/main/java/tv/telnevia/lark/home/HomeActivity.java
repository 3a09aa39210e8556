/*
 * onCreate wires the banner to its image loader and labels the two game entries, each of which
 * opens SpecialTypeActivity with its room type. It places the profile fragment for the signed-in
 * user, asks HomePresenter for banners and makes sure the IM link is up. The presenter answers
 * through showBanners or showError, and the unread badge is updated by event bus messages arriving
 * in onEventMainThread. onDestroy detaches the view from the presenter before the base class tears
 * down.
 */
package tv.telnevia.lark.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.Carousel;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.game.SpecialTypeActivity;
import tv.telnevia.lark.game.model.GameRoomBean;
import tv.telnevia.lark.home.banner.BannerImageLoader;
import tv.telnevia.lark.home.presenter.HomeContract;
import tv.telnevia.lark.home.presenter.HomePresenter;
import tv.telnevia.lark.im.RongImManager;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.user.UserProfileFragment;

/**
 * The home screen, opened once a user is signed in: the banners, the two games, the user's own
 * profile below them, and the IM connection with its unread count.
 */
public class HomeActivity extends BaseUIActivity implements HomeContract.IHomeView {

    private Banner banner;
    private TextView unreadText;
    private HomePresenter presenter;

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so Back from here
        // leaves the app instead of returning to the screens that started it; NEW_TASK also lets a
        // non-activity context make this call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        banner = findViewById(R.id.home_banner);
        banner.setImageLoader(new BannerImageLoader());
        unreadText = findViewById(R.id.home_unread_txt);

        TextView snatchEntry = findViewById(R.id.home_snatch_txt);
        TextView segueEntry = findViewById(R.id.home_segue_txt);
        snatchEntry.setText(GameRoomBean.NAME_SNATCH);
        segueEntry.setText(GameRoomBean.NAME_SEGUE);
        snatchEntry.setOnClickListener(v -> SpecialTypeActivity.start(getContext(), GameRoomBean.TYPE_SNATCH));
        segueEntry.setOnClickListener(v -> SpecialTypeActivity.start(getContext(), GameRoomBean.TYPE_SEGUE));

        // After a restart the fragment manager restores the profile itself.
        if (savedInstanceState == null) {
            showOwnProfile();
        }

        presenter = new HomePresenter(this);
        presenter.loadBanners();
        RongImManager.getInstance().ensureConnected();
    }

    private void showOwnProfile() {
        MKUser user = UserSession.loadUser();
        // With no stored user, the profile area stays empty while the rest of the screen is still
        // set up.
        if (user == null) {
            return;
        }
        UserProfileFragment profileFragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putInt("profile_uid", user.getUid());
        args.putInt("profile_from", 1);
        profileFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_profile_layout, profileFragment)
                .commit();
    }

    @Override
    public void showBanners(List<Carousel> banners) {
        List<String> images = new ArrayList<>();
        for (Carousel carousel : banners) {
            images.add(carousel.getImageUrl());
        }
        // Only each carousel's image URL is passed, in the order received.
        banner.setImages(images).start();
    }

    @Override
    public void showError(String tag, int code, String desc) {
        ToastUtil.showCached(desc);
    }

    @Override
    public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> eventData) {
        super.onEventMainThread(eventData);
        // 173: the IM unread count, posted once the connection is made.
        if (eventData.getType() == 173) {
            // The data of a type 173 event must be an Integer for this cast.
            int unread = (Integer) eventData.getData();
            unreadText.setText(getString(R.string.home_unread_count, unread));
            // Zero hides the badge. For example, 3 shows the formatted count, while 0 sets the
            // badge to GONE.
            unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
