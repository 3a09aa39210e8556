/*
 * Lets the user report another user, given by the "uid" extra, by ticking reasons fetched from the
 * server and attaching up to three uploaded photos. The reason list's header and footer (photo
 * slots and submit button) are attached only after the reasons load. Ticking reasons updates
 * selectedReasons and recolours the submit button. Tapping a photo slot records it as
 * currentPhotoView, asks for permissions, opens a single-image picker and uploads the result, and
 * the returned URL goes into selectedImages. Submit posts the uid, the reasons joined with ";" and
 * the image URLs, then closes the screen once the server answers.
 */
package tv.telnevia.lark.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.api.model.ResultListData;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.sound.ImageUtils;
import tv.telnevia.lark.common.sound.PermissionUtils;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.fileupload.FileUploader;
import tv.telnevia.lark.user.adapter.ReportReasonAdapter;
import tv.telnevia.lark.user.model.ReportReason;

public class ReportUserActivity extends BaseUIActivity {

    private View headerView;
    private View footerView;
    /**
     * Reasons from the server; ReasonCheckListener indexes this list by the adapter position it is
     * given.
     */
    private List<ReportReason> reasons;
    private ReportReasonAdapter reasonAdapter;
    /**
     * Content strings of the ticked reasons, in the order they were ticked.
     */
    private List<String> selectedReasons;
    private Button submitButton;
    //被举报用户id
    private int reportedUid;
    private ListView reasonList;
    /**
     * URLs of uploaded photos, in the order their uploads finished.
     */
    private List<String> selectedImages;
    /**
     * The slot last tapped; an upload that finishes is shown in whichever slot this points to at
     * that moment.
     */
    private ImageView currentPhotoView;
    private ReasonCheckListener reasonCheckListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews builds the header, footer and reasonCheckListener, and initLists
        // creates the selection lists. Both must run before loadReasons's callback
        // attaches them to the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user);
        // Defaults to 0 when the starting Intent has no "uid" extra.
        reportedUid = getIntent().getIntExtra("uid", 0);
        setupViews();
        initLists();
        loadReasons();
    }

    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, ReportUserActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        removeHandlerCallbacks();
        getToolbar().setVisibility(View.VISIBLE);
        getToolbar().setMiddleTitle(getString(R.string.report));
    }
    /**
     * 初始化控件，设置点击监听
     */
    private void setupViews() {
        reasonList = findViewById(R.id.report_reason_ll);
        // Inflated without a parent; loadReasons attaches both to the list only after reasons
        // arrive, so the photo slots and submit button stay hidden until then.
        footerView = View.inflate(getContext(), R.layout.report_user_footerview, null);
        headerView = View.inflate(getContext(), R.layout.report_user_headerview, null);
        reasonCheckListener = new ReasonCheckListener();

        ImageView photo1 = footerView.findViewById(R.id.report_photo_img_1);
        ImageView photo2 = footerView.findViewById(R.id.report_photo_img_2);
        ImageView photo3 = footerView.findViewById(R.id.report_photo_img_3);
        submitButton = footerView.findViewById(R.id.report_commit_button);
        // All three slots share one listener, which tells them apart only through the view it
        // receives.
        PhotoClickListener listener = new PhotoClickListener();
        photo1.setOnClickListener(listener);
        photo2.setOnClickListener(listener);
        photo3.setOnClickListener(listener);
        SubmitClickListener clickListener = new SubmitClickListener();
        submitButton.setOnClickListener(clickListener);
    }
    private void initLists() {
        selectedReasons = new ArrayList<>();
        selectedImages = new ArrayList<>();
    }
    private void pickImages() {
        // Asks for storage and camera access with request code 0; a refusal only shows the
        // rationale, and the picker is not opened.
        PermissionUtils.requestPermissions(this, 0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);

                intent.putExtra("crop_ratio_tpye", 1);
                intent.putExtra("show_camera", false);
                // 最大图片选择数量
                intent.putExtra("max_select_count", 1);
                // 选择模式：单选
                intent.putExtra("select_count_mode", 0);
                // 10010 is the code onActivityResult matches to read the picked file path.
                startActivityForResult(intent, 10010);
            }

            @Override
            public void onDenied() {
                PermissionUtils.showCameraRationale(getContext());
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the slot empty and still tappable.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10010:
                String path = data.getStringExtra("file_path");
                if (path != null) {
                    uploadPhoto(path);
                } else {
                    ToastUtil.showCached(getString(R.string.reselect_pictures));
                }
                break;
            default:
                break;
        }

    }
    /**
     * 加载举报原因列表
     */
    public void loadReasons() {
        new HttpRequest.Builder().setUrl(ApiUrls.reportReason).build().getJson(new ApiCallback<ResultData<ResultListData<ReportReason>>>() {
            @Override
            public void onSuccess(ResultData<ResultListData<ReportReason>> data, String raw, int rawCode) {
                // Every level is checked before use; header and footer are added before
                // setAdapter, and this runs only once per loadReasons call.
                if (data != null && data.getData() != null && data.getData().getList() != null && data.getCode() == 0) {
                    reasons = data.getData().getList();
                    reasonAdapter = new ReportReasonAdapter(reasons, getContext(), reasonCheckListener);
                    reasonList.addHeaderView(headerView);
                    reasonList.addFooterView(footerView);
                    reasonList.setAdapter(reasonAdapter);
                } else {
                    // Empty server messages are not shown.
                    if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                        ToastUtil.showCached(data.getMessage());
                    }
                }
            }

            @Override
            public void onError(int rawCode, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCached(msg);
                }
            }
        });
    }
    private void submitReport(int uid, List  reasons, List  images) {
        // Example: reasons ["A", "B"] are sent as "A;B", and images goes as the list of uploaded
        // URLs, which may be empty.
        new HttpRequest.Builder().addParam("report_uid", uid).addParam("reason", joinList(reasons, ";")).addParam("images",images).setUrl(ApiUrls.report).build().postJson(new ApiCallback<ResultData>() {
            @Override
            public void onSuccess(ResultData data, String raw, int rawCode) {
                if (data != null && data.getCode() == 0) {
                    ToastUtil.showCached("提交成功");
                }else {
                    ToastUtil.showCached("提交失败");
                }
                // Any parsed answer closes the screen, whether the report was accepted or not.
                finish();
            }

            @Override
            public void onError(int rawCode, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCached(msg);
                }
            }
        });
    }
    private void uploadPhoto(String path) {
        FileUploader.upload(path, new FileUploader.UploadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(final String url) {
                // Switches to the UI thread before touching selectedImages and the slot view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectedImages.add(url);
                        ImageLoader2.loadRounded(getContext(), url, R.drawable.bg_grey_corner_4, R.drawable.bg_grey_corner_4, 8, currentPhotoView);
                        // Removing the listener keeps a filled slot from being picked again.
                        currentPhotoView.setOnClickListener(null);
                    }
                });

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
     * Trims each element's text and appends the separator after it. Example: [" A", "B "] with ";"
     * builds "A;B;", and dropping the last character gives "A;B".
     */
    private String joinList(List list, String sign) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).toString().trim() + sign);
        }
        // Only one character is dropped, so this relies on a one-character separator and a
        // non-empty list, which SubmitClickListener ensures.
        return sb.substring(0, sb.length() - 1).toString();
    }
    public final class ReasonCheckListener implements ReportReasonAdapter.OnReasonCheckedListener {
        @Override
        public void onCheckedChanged(int position, boolean checked) {
            // remove drops the first string equal to this content.
            ReportReason reason = reasons.get(position);
            if (checked) {
                selectedReasons.add(reason.getContent());
            } else {
                selectedReasons.remove(reason.getContent());
            }
            // One background when at least one reason is ticked, another when none is; either is
            // then tinted through ImageUtils.
            if (selectedReasons.size() > 0) {
                submitButton.setBackgroundResource(R.drawable.rect_50_ff3d8b);
                Drawable drawable = ImageUtils.tintDrawable(getContext(), submitButton.getBackground());
                submitButton.setBackground(drawable);
            } else {
                submitButton.setBackgroundResource(R.drawable.rect_50_abadb3);
                Drawable drawable = ImageUtils.tintDrawable(getContext(), submitButton.getBackground());
                submitButton.setBackground(drawable);
            }
        }
    }
    public final class PhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Recorded before picking so the upload callback knows which slot to fill.
            currentPhotoView = (ImageView) v; //单选图片
            pickImages();
        }
    }

    public final class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // At least one reason is required; photos are optional.
            if (selectedReasons.size() > 0) {
                submitReport(reportedUid, selectedReasons, selectedImages);
            } else {
                ToastUtil.showCached("请选择举报原因");
            }
        }
    }
}
