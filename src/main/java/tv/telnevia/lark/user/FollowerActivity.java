/*
 * Shows a user's follow lists as swipeable pages under a MagicIndicator tab strip. start packs the
 * list type, the uid and whether the screen was opened from another user's profile. initPages
 * reads these and picks fragment classes and title resources that share one order. onCreate builds
 * the tabs from titles and the pager from fragmentClasses, gives every page the uid, then opens
 * the page matching followType. handleMessage and onEventMainThread reload the pages that are
 * already created, only when uid belongs to the logged-in user, and three getters map each list to
 * its pager index for the current layout.
 */
package tv.telnevia.lark.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.BaseFragmentPagerAdapter;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.view.ViewPagerParent;

/**
 * short: 带有 切屏功能的，切关注、粉丝、互敉
 */
public class FollowerActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * followType follows the codes on the followType field; isFromOtherProfile drops the mutual
     * page.
     */
    public static void start(Context context, int followType, int uid, boolean isFromOtherProfile) {
        Intent intent = new Intent(context, FollowerActivity.class);
        intent.putExtra("follow_type", followType);
        intent.putExtra("follow_uid", uid);
        intent.putExtra("is_from_other_profile", isFromOtherProfile);
        context.startActivity(intent);
    }

    private int followType; // 0:互相关注，1:关注，2:粉丝

    private int uid;
    private boolean fromOtherProfile;

    private List<Integer> titles; // 标签标题，与 fragments 间对应
    /**
     * Index i is the fragment class for page i, matching titles.get(i).
     */
    private Class<?>[] fragmentClasses;
    /**
     * Kept in a field so the getters can look up the live fragment at each index.
     */
    private BaseFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follower);

        initPages();
        final ViewPagerParent viewPager = findViewById(R.id.follow_view_pager);
        MagicIndicator magicIndicator = findViewById(R.id.follow_magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count follows titles: two tabs from another user's profile, three otherwise.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                // titles holds string resource ids, which are resolved to text here.
                simplePagerTitleView.setText(getString(titles.get(index)));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(Color.parseColor("#C4C5CC"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#313133"));
                // Tapping a title switches the pager; ViewPagerHelper.bind below keeps the tab
                // strip in step with swipes.
                simplePagerTitleView.setOnClickListener(v -> selectPage(viewPager, index, v));
                return simplePagerTitleView;
            }

            private void selectPage(final ViewPagerParent viewPager, final int index, final View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#FF3D8B"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // Dividers are drawn only between titles and are inset 15dp at each end.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(UIUtil.dip2px(this, 15));
        titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.simple_splitter));
        ViewPagerHelper.bind(magicIndicator, viewPager);
        pagerAdapter = new BaseFragmentPagerAdapter(this) {
            @Override
            public Class<?>[] getFragmentClasses() {
                return fragmentClasses;
            }

            @Override
            public Bundle getFragmentArgs(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("follow_uid", uid);
                return bundle;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With at most three pages, a limit of 3 keeps every page alive while another is shown.
        viewPager.setOffscreenPageLimit(3); //ViewPager的缓存为3帧
        viewPager.setPagingEnabled(true); // 开启滑动效果
        viewPager.setEnableIntercept(true); // 开启拦截效果

        // 跳到传进来的页
        if (fromOtherProfile) {
            switch (followType) {
                case 1:
                    viewPager.setCurrentItem(0);
                    break;
                case 2:
                    viewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        } else {
            switch (followType) {
                case 0:
                    viewPager.setCurrentItem(0);
                    break;
                case 1:
                    viewPager.setCurrentItem(1);
                    break;
                case 2:
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }

        findViewById(R.id.follow_back_txt).setOnClickListener(this);
        findViewById(R.id.follow_add_friend_txt).setOnClickListener(this);
    }

    private void initPages() {
        // Missing extras fall back to type 0, uid 0 and the three-page layout.
        followType = getIntent().getIntExtra("follow_type", 0);
        uid = getIntent().getIntExtra("follow_uid", 0);
        fromOtherProfile = getIntent().getBooleanExtra("is_from_other_profile", false);
        // 若来自他人主页，不显示互相关注页
        if (fromOtherProfile) {
            // This order fixes the indexes used by getMutualFragment, getFollowFragment and
            // getFansFragment, and it must match titles. Change them together.
            fragmentClasses = new Class[]{FollowListFragment.class, FollowFragment.class};
            titles = Arrays.asList(R.string.follow, R.string.fans);
        } else {
            fragmentClasses = new Class[]{FansFragment.class, FollowListFragment.class, FollowFragment.class};
            titles = Arrays.asList(R.string.each_other_follow, R.string.follow, R.string.fans);
        }
    }

    @Override
    protected void initViews() {
        removeHandlerCallbacks();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_back_txt:
                finish();
                break;
            case R.id.follow_add_friend_txt:
                SearchActivity.start(getContext());
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        MKUser mine = UserSession.loadUser();
        // For another user's lists it posts event type 3 and does not reload; for the user's own
        // lists each message code reloads two of the three lists: 3000 follow and fans, 3001
        // mutual and fans, 3002 mutual and follow.
        if (mine == null || mine.getUid() != uid) {
            EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(3, null));
        } else {
            switch (msg.what) {
                case 3000:
                    if (getFollowFragment() != null)
                        getFollowFragment().refresh();
                    if (getFansFragment() != null)
                        getFansFragment().refresh();
                    break;
                case 3001:
                    if (getMutualFragment() != null)
                        getMutualFragment().refresh();
                    if (getFansFragment() != null)
                        getFansFragment().refresh();
                    break;
                case 3002:
                    if (getMutualFragment() != null)
                        getMutualFragment().refresh();
                    if (getFollowFragment() != null)
                        getFollowFragment().refresh();
                    break;
            }
        }
        // Event type 1 is posted after every message in both branches, before the base class
        // handles the message.
        EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(1, null));
        return super.handleMessage(msg);
    }

    @Override
    public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> event) {
        super.onEventMainThread(event);
        if (event == null) {
            return;
        }
        MKUser mine = UserSession.loadUser();
        if (mine == null || mine.getUid() != uid) { // 只刷新自己的列表
            return;
        }
        // Type 3 reloads all three lists, each one only if its fragment exists.
        switch (event.getType()) {
            case 3:
                if (getMutualFragment() != null)
                    getMutualFragment().refresh();
                if (getFollowFragment() != null)
                    getFollowFragment().refresh();
                if (getFansFragment() != null)
                    getFansFragment().refresh();
                break;
        }
    }


    /**
     * Returns null from another user's profile because that layout has no mutual page. Each getter
     * casts to the class at its index in initPages, so changing that order without changing the
     * getters breaks the casts.
     */
    private FansFragment getMutualFragment() {
        if (pagerAdapter == null || fromOtherProfile) {
            return null;
        }
        return (FansFragment) pagerAdapter.getFragment(0);
    }

    /**
     * The follow list is at index 0 in the two-page layout and at index 1 in the three-page one.
     */
    private FollowListFragment getFollowFragment() {
        if (pagerAdapter != null) {
            if (fromOtherProfile) {
                return (FollowListFragment) pagerAdapter.getFragment(0);
            } else {
                return (FollowListFragment) pagerAdapter.getFragment(1);
            }
        }
        return null;
    }

    /**
     * The fans list is the last page: index 1 in the two-page layout, index 2 in the three-page
     * one.
     */
    private FollowFragment getFansFragment() {
        if (pagerAdapter != null) {
            if (fromOtherProfile) {
                return (FollowFragment) pagerAdapter.getFragment(1);
            } else {
                return (FollowFragment) pagerAdapter.getFragment(2);
            }
        }
        return null;
    }
}
