/*
 * Shows the signed-in user's profile for editing: an album section plus four tappable rows for
 * nickname, gender, birthday and location. On create it builds the rows, fetches the user detail,
 * merges it into the UserSession copy and draws the rows from that copy. Nickname and gender are
 * edited in EditInfoActivity, and the profile is reloaded from the server when that screen returns
 * OK. Birthday and location come from pickers on this screen and are sent as single-field PATCH
 * requests. Each successful save writes the session copy first, then redraws the rows where one
 * applies and posts the same EventBus message.
 */
package tv.telnevia.lark.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;

import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.ActivityHelper;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.view.util.RecyclerUtils;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.fileupload.FileUploader;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.user.view.AddressPickerTask;
import tv.telnevia.lark.user.view.DatePickerUtil;
import tv.telnevia.lark.user.view.SettingItemFactory;
import tv.telnevia.lark.util.AgeCalculator;

public class ProfileModifyActivity extends BaseUIActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ProfileModifyActivity.class);
        context.startActivity(intent);
    }
    /**
     * Builds each row from the row layout into container, and hands back the row id through
     * ItemClickCallback when a row is tapped.
     */
    private SettingItemFactory itemBuilder;
    private LinearLayout container;
    private ProfileAlbumView albumPicker;
    /**
     * Row holders filled by initItems; refreshUserInfo writes into their detail views, so they
     * must be set before any user data is drawn.
     */
    private SettingItemFactory.ViewHolder nickItem;
    private SettingItemFactory.ViewHolder genderItem;
    private SettingItemFactory.ViewHolder birthdayItem;
    private SettingItemFactory.ViewHolder locationItem;
    /**
     * One pair per month, January first: [0] is the sign before that month's cutoff day and [1]
     * the sign from the cutoff day onward.
     */
    private String[][] zodiacSigns = {{"摩羯座", "水瓶座"}, {"水瓶座", "双鱼座"},
            {"双鱼座", "白羊座"}, {"白羊座", "金牛座"}, {"金牛座", "双子座"},
            {"双子座", "巨蟹座"}, {"巨蟹座", "狮子座"}, {"狮子座", "处女座"},
            {"处女座", "天秤座"}, {"天秤座", "天蝎座"}, {"天蝎座", "射手座"},
            {"射手座", "摩羯座"}};
    /**
     * Cutoff days by month, January first; zodiacOf compares the birth day with the entry at month
     * minus one.
     */
    private int[] zodiacCutoffDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Order matters. setupViews creates container and itemBuilder, and initItems returns
     * early without itemBuilder. loadUserInfo ends in refreshUserInfo, which writes into the row
     * holders that initItems fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_modify);
        setupViews();
        initItems();
        loadUserInfo();
    }

    @Override
    protected void initViews() {
        removeHandlerCallbacks();
        getToolbar().setVisibility(View.VISIBLE);
        getToolbar().setMiddleTitle(getString(R.string.editing_materials));

    }
    /**
     * 初始化控件，设置点击监听
     */
    private void setupViews() {
        container = findViewById(R.id.set_linear_layout);
        itemBuilder = new SettingItemFactory(R.layout.item_profile_modify_relativelayout, container, context);
        ScrollView scrollView = findViewById(R.id.set_scroll_view);
        // The background is set on the root of the scroll view's hierarchy, not only the scroll
        // view, so the whole window behind the rows is white.
        scrollView.getRootView().setBackgroundColor(getResources().getColor(android.R.color.white));
        RecyclerUtils.setupScrollView(scrollView);

        ActivityHelper delegate = getLifecycleDelegate();
        // albumPicker is registered with the lifecycle delegate for lifecycle callbacks, and
        // onActivityResult also forwards every result to it.
        albumPicker = new ProfileAlbumView(this);
        albumPicker.bindViews(findViewById(R.id.profile_modify_album_ly));
        delegate.addListener(albumPicker);
    }

    private void initItems() {
        if (itemBuilder == null) {
            return;
        }
        // One handler serves all four rows; the first createView argument (0 to 3) is the id it
        // receives, matching the cases in ItemClickHandler.
        ItemClickHandler clickHandler = new ItemClickHandler();
        View nickItem = itemBuilder.createView(0, clickHandler, 0, getString(R.string.name), "", "", R.drawable.ic_enter_arrow, true, false, false);
        View genderItem = itemBuilder.createView(1, clickHandler, 0, getString(R.string.gender), getString(R.string.choose_gender), "", R.drawable.ic_enter_arrow, true, false, false);
        View birthdayItem = itemBuilder.createView(2, clickHandler, 0, getString(R.string.birthday), getString(R.string.enter_birth), "", 0, true, false, false);
        View locationItem = itemBuilder.createView(3, clickHandler, 0, getString(R.string.location), getString(R.string.use_location), "", 0, true, false, false);
        // createView stores each row's ViewHolder as the view tag, which is how the detail text
        // views are reached later.
        this.nickItem = (SettingItemFactory.ViewHolder) nickItem.getTag();
        this.genderItem = (SettingItemFactory.ViewHolder) genderItem.getTag();
        this.birthdayItem = (SettingItemFactory.ViewHolder) birthdayItem.getTag();
        this.locationItem = (SettingItemFactory.ViewHolder) locationItem.getTag();
        // The order of addView is the order the rows appear on screen.
        container.addView(nickItem);
        container.addView(genderItem);
        container.addView(birthdayItem);
        container.addView(locationItem);
    }
    private void loadUserInfo() {
        // GET of the user detail; every branch below ends in refreshUserInfo(null), so the rows
        // are drawn from the session copy even when the request fails.
        new HttpRequest.Builder().setUrl(ApiUrls.userDetail).build().getJson(new ApiCallback<ResultData<MKUser>>() {
            @Override
            public void onSuccess(ResultData<MKUser> data, String raw, int rawCode) {
                if (data.getCode() == 0) {
                    MKUser user = data.getData();
                    if (user != null) {
                        // Only these seven fields are copied onto the session user; any field not
                        // listed keeps its stored value.
                        MKUser tmp = UserSession.loadUser();
                        tmp.setNick(user.getNick());
                        tmp.setUid(user.getUid());
                        tmp.setBirthDay(user.getBirthDay());
                        tmp.setCoverUrl(user.getCoverUrl());
                        tmp.setPhotoUrl(user.getPhotoUrl());
                        tmp.setSex(user.getSex());
                        tmp.setIntroduction(user.getIntroduction());
                        UserSession.saveUser(tmp);
                    }
                    // The rows show the session copy, which now holds the merged fields and keeps
                    // those the server left out, such as location.
                    refreshUserInfo(null);
                } else {
                    // On a non-zero code the rows still show whatever the session already holds,
                    // and the server message is shown.
                    refreshUserInfo(null);
                    ToastUtil.showCached(data.getMessage());
                }
            }

            @Override
            public void onError(int rawCode, String msg) {
                refreshUserInfo(null);
                ToastUtil.showCached(msg);
            }
        });

    }
    /**
     * The county column is hidden, and only the picked city's area name is saved; the province is
     * not stored.
     */
    private void showAddressPicker() {
        AddressPickerTask task = new AddressPickerTask(this);
        task.setHideCounty(true);
        task.setCallback(new AddressPickerTask.AddressPickerCallback() {
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                saveLocation(city.getAreaName());
            }

            @Override
            public void onEmpty() {
                // Called when the picker has no data to show.
                ToastUtil.show("数据初始化失败");
            }
        });
        task.execute("广东","广州");
    }
    /**
     * 选择日期
     */
    public void showBirthdayPicker() {
        // A stored birthday is reused as the picker's starting date only when it is exactly 8
        // characters; otherwise the picker opens with its own default date.
        MKUser user = UserSession.loadUser();
        if (user == null || TextUtils.isEmpty(user.getBirthDay()) || user.getBirthDay().length() != 8) {
            DatePickerUtil.showDatePicker(this, (this::onBirthdayChosen));
        } else {
            String birthDay = user.getBirthDay();
            // Example: "19900321" splits into "1990", "03", "21", and Integer.valueOf turns "03"
            // into 3.
            String year = birthDay.substring(0, 4);
            String month = birthDay.substring(4, 6);
            String day = birthDay.substring(6, 8);
            // 以已保存的生日作为初始日期
            DatePickerUtil.showDatePicker(this, Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day),(this::onBirthdaySelected));
        }
    }
    /**
     * 选择日期
     */
    private void onBirthdaySelected(String year, String month, String day) {
        // The value saved is the plain concatenation of the three strings; refreshUserInfo only
        // parses it back when the result is 8 characters long.
        saveBirthday(year + month + day);
    }

    private void onBirthdayChosen(String year, String month, String day){
        // Same as onBirthdaySelected, used when the picker opens without a stored birthday.
        saveBirthday(year + month + day);
    }
    /**
     * 设置用户详细信息
     */
    private void refreshUserInfo(MKUser userInfo) {
        // loadUserInfo passes null to draw from the session copy; the save methods pass the copy
        // they have just written.
        if (userInfo == null) {
            userInfo = UserSession.loadUser();
        }
        // With no user at all, the rows keep the placeholder text set in initItems.
        if (userInfo == null) {
            return;
        }
        // An empty nickname falls back to the numeric uid, so the row is never blank.
        String nick = TextUtils.isEmpty(userInfo.getNick()) ? String.valueOf(userInfo.getUid()) : userInfo.getNick();
        nickItem.detail.setText(nick);
        nickItem.detail.setTextColor(getResources().getColor(R.color.color_333333));
        nickItem.detail.setVisibility(View.VISIBLE);
        // Sex 1 is shown as male and 2 as female; any other value shows the gender placeholder in
        // the grey colour.
        if (userInfo.getSex() == 1) {
            genderItem.detail.setText(getString(R.string.sex_male));

            genderItem.detail.setTextColor(getResources().getColor(R.color.color_333333));
        } else if (userInfo.getSex() == 2) {
            genderItem.detail.setText(getString(R.string.sex_female));
            genderItem.detail.setTextColor(getResources().getColor(R.color.color_333333));
        } else {
            genderItem.detail.setText(getString(R.string.choose_gender));
            genderItem.detail.setTextColor(getResources().getColor(R.color.color_b3b3b3));
        }

        // Example: "19900321" becomes "1990-03-21", which gives the sign 白羊座 and an age from
        // AgeCalculator, shown as "白羊座 N岁".
        if (!TextUtils.isEmpty(userInfo.getBirthDay()) && userInfo.getBirthDay().length() == 8) {
            String birthDay = userInfo.getBirthDay();
            String year = birthDay.substring(0, 4);
            String month = birthDay.substring(4, 6);
            String day = birthDay.substring(6, 8);
            //星座
            String star = zodiacOf(year + "-" + month + "-" + day);
            //年龄
            int age = AgeCalculator.getAge(year + "-" + month + "-" + day);
            birthdayItem.detail.setText(MessageFormat.format("{0} {1}岁", star, age));
            birthdayItem.detail.setTextColor(getResources().getColor(R.color.color_333333));
        }else {
            birthdayItem.detail.setText(getString(R.string.enter_birth));
            birthdayItem.detail.setTextColor(getResources().getColor(R.color.color_b3b3b3));
        }

        // An empty or null location shows the placeholder in grey instead.
        if (!TextUtils.isEmpty(userInfo.getLocation())) {
            locationItem.detail.setText(userInfo.getLocation());
            locationItem.detail.setTextColor(getResources().getColor(R.color.color_333333));
        } else {
            locationItem.detail.setText(getString(R.string.use_location));
            locationItem.detail.setTextColor(getResources().getColor(R.color.color_b3b3b3));
        }
    }

    /**
     * Expects "yyyy-MM-dd" with a month from 01 to 12. Example: "1990-03-20" gives index 2 and
     * cutoff 21, and 20 < 21 picks 双鱼座; day 21 picks 白羊座.
     */
    private String zodiacOf(String birthday) {
        String[] parts = birthday.split("-");
        int cutoffDay = zodiacCutoffDays[Integer.parseInt(parts[1]) - 1];
        String[] signs = zodiacSigns[Integer.parseInt(parts[1]) - 1];
        if (Integer.parseInt(parts[2]) < cutoffDay) {
            return signs[0];
        } else {
            return signs[1];
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album picker gets every result, including cancelled ones, before the RESULT_OK check
        // below.
        if (albumPicker != null) {
            albumPicker.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 11 and 14 are the request codes ItemClickHandler uses for nickname and gender; after
            // either edit the profile is fetched again.
            case 11:
            case 14:
                loadUserInfo();
                EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(1, null));
                break;
            // Request code 4 carries the chosen image path in "file_path"; the image is uploaded
            // and its URL saved as the profile photo.
            case 4:
                String path = data.getStringExtra("file_path");
                if (path != null) {
                    uploadImage(4, path);
                } else {
                    ToastUtil.showCached("请重新选择图片");
                }
                break;
            default:
                break;
        }

    }

    /**
     * msgType decides what happens to the uploaded URL; only 4 leads to savePhotoUrl.
     */
    private void uploadImage(int msgType, String path) {
        FileUploader.upload(path, new FileUploader.UploadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String url) {
                if (4 == msgType) {
                    savePhotoUrl(url);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.showCached(msg);
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showCached("上传图片失败");
            }
        });
    }

    /**
     * 保存用户头像
     */
    private void savePhotoUrl(String photoUrl) {
        // PATCH of photo_url alone; on code 0 the session copy's photo URL is updated and the
        // event posted, with no row redrawn because no row shows the photo.
        new HttpRequest.Builder().addParam("photo_url", photoUrl).setParseRaw(false).setUrl(ApiUrls.modifyUser).build().patchJson(new ApiCallback<ResultData<Object>>() {

            @Override
            public void onSuccess(ResultData<Object> data, String raw, int rawCode) {
                if (data.getCode() == 0) {
                    //保存成功
                    MKUser tmp = UserSession.loadUser();
                    tmp.setPhotoUrl(photoUrl);
                    UserSession.saveUser(tmp);
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(1, null));
                }
            }

            @Override
            public void onError(int rawCode, String msg) {
            }
        });
    }


    /**
     * Row ids 0 to 3 match the ids given to createView in initItems.
     */
    public final class ItemClickHandler implements SettingItemFactory.ItemClickCallback {
        @Override
        public void onItemClick(int itemId) {
            switch (itemId) {
                case 0:// 昵称
                    // Passes the text the row currently shows, which for gender may be the
                    // placeholder when no sex is set.
                    String nick = nickItem.detail.getText().toString();
                    Intent intent = EditInfoActivity.newIntent(context, 11, nick);
                    startActivityForResult(intent, 11);
                    break;
                case 1:
                    String gender = genderItem.detail.getText().toString();
                    intent = EditInfoActivity.newIntent(context, 14, gender);
                    startActivityForResult(intent, 14);
                    break;
                case 2:
                    showBirthdayPicker();
                    break;
                case 3:
                    showAddressPicker();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * PATCH of location alone; the session copy and the row change only after the server answers
     * with code 0, so a failed save leaves both unchanged.
     */
    private void saveLocation(final String location) {
        new HttpRequest.Builder().addParam("location", location).setParseRaw(false).setUrl(ApiUrls.modifyUser).build().patchJson(new ApiCallback<ResultData<Object>>() {

            @Override
            public void onSuccess(ResultData<Object> data, String raw, int rawCode) {
                if (data.getCode() == 0) {
                    //保存成功
                    MKUser tmp = UserSession.loadUser();
                    tmp.setLocation(location);
                    UserSession.saveUser(tmp);
                    refreshUserInfo(tmp);
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(1, null));
                }
            }

            @Override
            public void onError(int rawCode, String msg) {
            }
        });
    }

    /**
     * PATCH of birth_day alone, with the same order as saveLocation: server first, then session
     * copy, row and event only on code 0.
     */
    private void saveBirthday(final String birthday) {
        new HttpRequest.Builder().addParam("birth_day", birthday).setParseRaw(false).setUrl(ApiUrls.modifyUser).build().patchJson(new ApiCallback<ResultData<Object>>() {

            @Override
            public void onSuccess(ResultData<Object> data, String raw, int rawCode) {
                if (data.getCode() == 0) {
                    //保存成功
                    MKUser tmp = UserSession.loadUser();
                    tmp.setBirthDay(birthday);
                    UserSession.saveUser(tmp);
                    refreshUserInfo(tmp);
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(1, null));
                }
            }

            @Override
            public void onError(int rawCode, String msg) {
            }
        });
    }
}
