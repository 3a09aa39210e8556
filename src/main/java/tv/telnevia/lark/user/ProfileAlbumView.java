/*
 * Runs a five-slot profile photo strip in which slot 0 shows the avatar and slot i (1 to 4) shows
 * entry i-1 of the albums list. bindViews wires clicks and calls loadAlbum, which draws the images
 * through refreshPhotoViews; scheduleRefresh then waits 500 ms before initDragTargets snapshots
 * each slot's drawable and gives filled slots their long-press and touch listeners. Tapping a slot
 * goes through pickPhoto, the host activity's forwarded onActivityResult and uploadPhoto, which
 * ends in setAvatarUrl, replacePhoto or addPhoto. Dragging starts in onLongClick, follows the
 * finger in onTouch and updateHoverSlot, and ends in commitSwap, whose server request undoes the
 * local swap on failure using the dragFromIndex and dropIndex that commitSwap leaves set.
 */
package tv.telnevia.lark.user;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.BaseController;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.DisplayUtils;
import tv.telnevia.lark.common.sound.PermissionUtils;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.common.view.LoadingDialog;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.fileupload.FileUploader;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.user.model.UserAlbumBean;
import tv.telnevia.lark.view.BaseShareDialog;
import tv.telnevia.lark.view.DialogItem;

/**
 * One instance is the click, long-click and touch listener for all five image views; the slot is
 * recovered either from the view id or by comparing the view against photoViews.
 */
public class ProfileAlbumView extends BaseController implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private LinearLayout containerLayout;
    /**
     * Index 0 is the avatar slot; index i from 1 to 4 mirrors albums.get(i - 1).
     */
    private ImageView[] photoViews = new ImageView[5];
    private FrameLayout[] photoFrames = new FrameLayout[5];
    /**
     * Slot last tapped; the upload, replace and delete callbacks read it when they run, not when
     * the tap happened.
     */
    private int selectedPosition;
    /**
     * Drawable of each slot in slot order, null for an empty slot, rebuilt by initDragTargets.
     */
    private List<Drawable> drawables = new ArrayList<>();
    /**
     * Slot where the long press started, or -1; after release it stays set until a request
     * callback clears it.
     */
    private int dragFromIndex = -1;// <0 没有在长按
    /**
     * Slot currently under the centre of the floating copy, or -1 when the centre is over no
     * visible slot.
     */
    private int dropIndex = -1;
    private ImageView dragView;
    /**
     * Screen rectangle {left, top, right, bottom} of each slot; an all-zero first row means the
     * rectangles have not been captured yet.
     */
    private int[][] slotBounds = new int[5][4];
    /**
     * Finger position in the touched view's own coordinates, refreshed on every touch event.
     */
    private int touchX;
    private int touchY;
    /**
     * Local finger position when the floating copy was created; later moves are offsets from this
     * point.
     */
    private int downX;
    private int downY;
    /**
     * Raw minus local position, which is the touched view's screen origin, so local + offset gives
     * screen coordinates.
     */
    private int windowOffsetX;
    private int windowOffsetY;
    /**
     * Kept so moveDragView can update the same window layout rather than build a new one.
     */
    private WindowManager.LayoutParams dragParams;
    private WindowManager windowManager;
    /**
     * True from a long press until ACTION_UP; move events are ignored while it is false.
     */
    private boolean dragging;
    /**
     * Image of the dragged slot at long-press time, used to restore that slot and to fill the drop
     * slot.
     */
    private Drawable pressedDrawable;
    /**
     * Album entries in server order; refreshPhotoViews cuts it to at most four so each entry has a
     * slot.
     */
    private List<UserAlbumBean.Album> albums;


    public ProfileAlbumView(Activity activity) {
        super(activity);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        containerLayout = (LinearLayout) view;
        photoViews[0] = view.findViewById(R.id.profile_img_0);
        photoViews[1] = view.findViewById(R.id.profile_img_1);
        photoViews[2] = view.findViewById(R.id.profile_img_2);
        photoViews[3] = view.findViewById(R.id.profile_img_3);
        photoViews[4] = view.findViewById(R.id.profile_img_4);

        photoFrames[0] = view.findViewById(R.id.profile_img_ly_0);
        photoFrames[1] = view.findViewById(R.id.profile_img_ly_1);
        photoFrames[2] = view.findViewById(R.id.profile_img_ly_2);
        photoFrames[3] = view.findViewById(R.id.profile_img_ly_3);
        photoFrames[4] = view.findViewById(R.id.profile_img_ly_4);

        // Half of what is left after 10 dp and 28 dp are taken from the screen width; for a 1080
        // px screen at density 3 that is (1080 - 30 - 84) / 2 = 483 px, applied as a square to
        // frame 0.
        int itemWidth = (DisplayUtils.getScreenWidth(getActivity()) - AppUtils.dpToPx(10.0F) - AppUtils.dpToPx(28.0F)) / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        photoFrames[0].setLayoutParams(layoutParams);

        // Only click listeners are set here; long-press and touch listeners wait for
        // initDragTargets so empty slots cannot be dragged.
        for (int i = 0; i < photoViews.length; i++) {
            photoViews[i].setOnClickListener(this);
        }

        loadAlbum();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_img_0:
                onPhotoSlotClicked(0);
                break;
            case R.id.profile_img_1:
                onPhotoSlotClicked(1);
                break;
            case R.id.profile_img_2:
                onPhotoSlotClicked(2);
                break;
            case R.id.profile_img_3:
                onPhotoSlotClicked(3);
                break;
            case R.id.profile_img_4:
                onPhotoSlotClicked(4);
                break;
        }
    }

    /**
     * Arms a drag for the pressed slot; returning true consumes the long click, so no click
     * follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        for (int i = 0; i < photoViews.length; i++) {
            if (v.equals(photoViews[i])) {
                dragFromIndex = i;
                dragging = true;
                // Keeps parent layouts from taking over the gesture, so the slot keeps receiving
                // the move and up events.
                containerLayout.requestDisallowInterceptTouchEvent(true);
                pressedDrawable = photoViews[i].getDrawable();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false so the view's own handling still runs, which is what detects the long press
     * and the click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Bounds are read on the first press, after layout has placed the views, and only
                // once.
                if (slotBounds[0][0] == 0) {
                    saveSlotBounds();
                }
                break;

            // Release ends the drag in this order: floating copy removed, every slot made visible,
            // then the swap committed using dropIndex as last set by updateHoverSlot.
            case MotionEvent.ACTION_UP:
                dragging = false;
                removeDragView();
                resetPhotoVisibility();
                commitSwap();
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // First move after the long press builds the floating copy from the view's
                    // drawing cache; later moves only reposition it.
                    if (dragView == null) {
                        downX = touchX;
                        downY = touchY;
                        windowOffsetX = (int) (event.getRawX() - touchX);
                        windowOffsetY = (int) (event.getRawY() - touchY);
                        v.destroyDrawingCache();
                        v.setDrawingCacheEnabled(true);
                        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
                        Bitmap dragBitmap = Bitmap.createBitmap(v.getDrawingCache(true));
                        // Drops the first 8 px at the left and top edges; a 300x300 capture
                        // becomes 292x292 taken from (8, 8).
                        dragBitmap = Bitmap.createBitmap(dragBitmap, 8, 8, dragBitmap.getWidth() - 8, dragBitmap.getHeight() - 8);
                        showDragView(dragBitmap, touchX, touchY);
                        // The real slot is hidden while its copy follows the finger.
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        moveDragView(touchX, touchY);
                        updateHoverSlot();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Undoes the INVISIBLE state set on the source slot and the hovered slot during the drag.
     */
    private void resetPhotoVisibility() {
        for (int i = 0; i < photoViews.length; i++) {
            if (!photoViews[i].isShown()) {
                photoViews[i].setVisibility(View.VISIBLE);
            }
            photoViews[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when a swap happened: the two slots trade images and drawables entries, then
     * one request records the change. Dragging slot 3 onto slot 1 swaps albums 2 and 0 and sends
     * the new order; if either end is slot 0, the album photo of the other end is made the avatar
     * instead.
     */
    private boolean commitSwap() {
        // drawables holds one entry per slot. A null entry at dropIndex means the drop landed on an
        // empty slot, and nothing is swapped.
        if (dragFromIndex == -1 || dropIndex == -1 || dragFromIndex == dropIndex || drawables.get(dropIndex) == null) {
            dragFromIndex = dropIndex = -1;
            return false;
        }
        // The indexes are left set here on success. The request callbacks reset them, and their
        // onError uses them to undo the swap.
        photoViews[dragFromIndex].setImageDrawable(drawables.get(dropIndex));
        photoViews[dropIndex].setImageDrawable(pressedDrawable);
        pulseView(photoViews[dropIndex]);
        Drawable fromDrawable = drawables.get(dragFromIndex);
        Drawable dropDrawable = drawables.get(dropIndex);
        drawables.set(dragFromIndex, dropDrawable);
        drawables.set(dropIndex, fromDrawable);
        // Neither end is the avatar, so the album list is reordered to match the slots.
        if (dragFromIndex != 0 && dropIndex != 0) {
            final int oldIndex = dragFromIndex - 1;
            final int newIndex = dropIndex - 1;
            if (albums != null && !albums.isEmpty() && albums.get(oldIndex) != null && albums.get(newIndex) != null) {
                UserAlbumBean.Album oldAlbum = albums.get(oldIndex);
                UserAlbumBean.Album newAlbum = albums.get(newIndex);
                albums.set(oldIndex, newAlbum);
                albums.set(newIndex, oldAlbum);
                saveAlbumOrder();
            }
        } else {
            // Album index of the slot that is not the avatar; dragging slot 0 onto slot 2 gives
            // index 1.
            final int index = (dragFromIndex == 0 ? dropIndex : dragFromIndex) - 1;
            if (albums != null && !albums.isEmpty() && albums.get(index) != null) {
                setAvatarFromAlbum(albums.get(index).getId());
            }
        }
        return true;
    }

    private void saveSlotBounds() {
        for (int i = 0; i < slotBounds.length; i++) {
            slotBounds[i] = getScreenBounds(photoViews[i]);
        }
    }

    /**
     * Returns {left, top, right, bottom} in screen pixels, the layout slotBounds and
     * updateHoverSlot expect.
     */
    private int[] getScreenBounds(View view) {
        int[] outLocation = new int[2];
        int[] bounds = new int[4];
        view.getLocationOnScreen(outLocation);
        bounds[0] = outLocation[0];
        bounds[1] = outLocation[1];
        bounds[2] = bounds[0] + view.getWidth();
        bounds[3] = bounds[1] + view.getHeight();
        return bounds;
    }

    /**
     * Adds the copy as a separate half-transparent window with top-start gravity, so x and y are
     * absolute screen positions; on the first call x equals downX, so a view at screen (100, 600)
     * puts the copy at (100, 560), 40 px above.
     */
    private void showDragView(Bitmap bitmap, int x, int y) {
        // Removes any earlier copy first so only one floating window exists.
        removeDragView();
        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.TOP | Gravity.START;
        dragParams.x = x - downX + windowOffsetX;
        dragParams.y = y - downY + windowOffsetY - 40;
        dragParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dragParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dragParams.alpha = 0.5f;
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(bitmap);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, dragParams);
        dragView = imageView;
    }

    private void removeDragView() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    /**
     * Same formula as showDragView; moving the finger from local (50, 50) to (80, 20) shifts the
     * copy by (30, -30).
     */
    private void moveDragView(int x, int y) {
        if (dragView != null) {
            dragParams.alpha = 0.5f;
            dragParams.x = x - downX + windowOffsetX;
            dragParams.y = y - downY + windowOffsetY - 40;
            windowManager.updateViewLayout(dragView, dragParams);
        }
    }

    /**
     * Tests the centre of the floating copy against each slot with strict bounds, so a centre
     * exactly on an edge hits no slot. Entering a shown slot makes it the drop target, previews
     * the swap on the source slot and hides the target; leaving clears the target and restores the
     * preview, and any hidden slot outside the centre, the source included, reappears with a
     * pulse.
     */
    private void updateHoverSlot() {
        int[] dragViewCenter = getViewCenter(dragView);

        for (int i = 0; i < photoViews.length; i++) {
            if (dragViewCenter[0] > slotBounds[i][0]
                    && dragViewCenter[1] > slotBounds[i][1]
                    && dragViewCenter[0] < slotBounds[i][2]
                    && dragViewCenter[1] < slotBounds[i][3]) {
                // A slot hidden by an earlier move or as the drag source fails isShown, so it is
                // not picked again.
                if (photoViews[i].isShown()) {
                    dropIndex = i;
                    refreshDragImage();
                    photoViews[i].setVisibility(View.INVISIBLE);
                }
            } else {
                if (dropIndex == i) {
                    dropIndex = -1;
                    refreshDragImage();
                }
                if (!photoViews[i].isShown()) {
                    photoViews[i].setVisibility(View.VISIBLE);
                    pulseView(photoViews[i]);
                }
            }
        }
    }

    /**
     * Shrinks the view to 80% and back over 200 ms as a visual cue.
     */
    private void pulseView(View view) {
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.8f, 1.0f);
        scaleAnim.setDuration(200L);
        scaleAnim.addUpdateListener(animation -> applyPulseScale(view, animation));
        scaleAnim.start();
    }

    private static void applyPulseScale(View view, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Screen centre of the view; a null view yields {0, 0}.
     */
    private int[] getViewCenter(View view) {
        int[] xy = new int[2];
        if (view != null) {
            view.getLocationOnScreen(xy);
            xy[0] += view.getWidth() / 2;
            xy[1] += view.getHeight() / 2;
        }
        return xy;
    }

    /**
     * Previews the swap on the source slot: it shows the hovered slot's image while a filled,
     * different slot is targeted, and otherwise goes back to the image captured at long press.
     */
    private void refreshDragImage() {
        if (dragFromIndex == -1 || dropIndex == -1 || dragFromIndex == dropIndex || drawables.get(dropIndex) == null) {
            if (photoViews[dragFromIndex] != null) {
                photoViews[dragFromIndex].setImageDrawable(pressedDrawable);
            }
            return;
        }
        // 长按的位置换成hover的图片
        if (photoViews[dragFromIndex] != null) {
            photoViews[dragFromIndex].setImageDrawable(drawables.get(dropIndex));
        }
    }

    /**
     * Asks the server to make the given album photo the avatar. On code 0 the drag indexes are
     * cleared, the saved user takes that album's photo URL and listeners are notified; failure
     * undoes the drawables and slot images swapped by commitSwap, and albums needs no rollback
     * because this path leaves it unchanged.
     */
    private void setAvatarFromAlbum(int albumId) {
        new HttpRequest.Builder()
                .addParam("id", albumId)
                .setUrl(ApiUrls.album)
                .build()
                .putJson(new ApiCallback<ResultData>() {
                    @Override
                    public void onSuccess(ResultData responseData, String raw, int code) {
                        if (responseData != null && responseData.getCode() == 0) {
                            dragFromIndex = dropIndex = -1;
                            if (albums != null && !albums.isEmpty()) {
                                for (int i = 0; i < albums.size(); i++) {
                                    if (albums.get(i).getId() == albumId) {
                                        String photoUrl = albums.get(i).getPhotoUrl();
                                        MKUser user = UserSession.loadUser();
                                        if (user != null) {
                                            user.setPhotoUrl(photoUrl);
                                            UserSession.saveUser(user);
                                        }
                                    }
                                }
                            }
                            //通知刷新
                            postProfileChanged();
                        } else if (responseData != null && !TextUtils.isEmpty(responseData.getMessage())) {
                            onError(-1, responseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.showCached(error);
                        }
                        // Undoes the swap made in commitSwap, using the indexes it left set: the
                        // list and the two slots' images. A non-zero result code with a message is
                        // routed here too.
                        Drawable fromDrawable = drawables.get(dragFromIndex);
                        Drawable dropDrawable = drawables.get(dropIndex);
                        drawables.set(dragFromIndex, dropDrawable);
                        drawables.set(dropIndex, fromDrawable);
                        photoViews[dragFromIndex].setImageDrawable(dropDrawable);
                        photoViews[dropIndex].setImageDrawable(fromDrawable);
                        dragFromIndex = dropIndex = -1;
                    }
                });
    }

    /**
     * Posts two events on the default bus, keyed 1 and 2, with no payload.
     */
    private void postProfileChanged() {
        EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(1, null));
        EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(2, null));

    }

    /**
     * Sends every album id in the current local order, so the server stores the order produced by
     * the swap just made in commitSwap.
     */
    private void saveAlbumOrder() {
        if (albums == null || albums.isEmpty()) {
            return;
        }
        List<Integer> idList = new ArrayList<>();

        for (int j = 0; j < albums.size(); j++) {
            idList.add(albums.get(j).getId());
        }


        new HttpRequest.Builder()
                .addParam("ids", idList)
                .setUrl(ApiUrls.sortAlbum)
                .build()
                .putJson(new ApiCallback<ResultData>() {
                    @Override
                    public void onSuccess(ResultData responseData, String raw, int code) {
                        if (responseData != null && responseData.getCode() == 0) {
                            dragFromIndex = dropIndex = -1;
                        } else if (responseData != null && !TextUtils.isEmpty(responseData.getMessage())) {
                            onError(-1, responseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.showCached(error);
                        }
                        // Same rollback as for the avatar request, and the albums swapped back.
                        Drawable fromDrawable = drawables.get(dragFromIndex);
                        Drawable dropDrawable = drawables.get(dropIndex);
                        drawables.set(dragFromIndex, dropDrawable);
                        drawables.set(dropIndex, fromDrawable);
                        photoViews[dragFromIndex].setImageDrawable(dropDrawable);
                        photoViews[dropIndex].setImageDrawable(fromDrawable);
                        // Valid because this request only follows swaps where neither slot is 0,
                        // so both album indexes are slot - 1.
                        Collections.swap(albums, dragFromIndex - 1, dropIndex - 1);
                        dragFromIndex = dropIndex = -1;
                    }
                });
    }

    /**
     * The avatar slot goes straight to the picker, an empty album slot does too, and a filled
     * album slot opens a change or delete menu whose choice is matched by its title string.
     */
    private void onPhotoSlotClicked(int position) {
        selectedPosition = position;
        if (selectedPosition == 0) {
            // 头像直接选择相片
            pickPhoto();
        } else {
            if (photoViews[selectedPosition].getDrawable() != null) {
                BaseShareDialog dialog = new BaseShareDialog(getActivity());
                DialogItem changePhoto = new DialogItem(getActivity().getString(R.string.change_photo));
                DialogItem deletePhoto = new DialogItem(getActivity().getString(R.string.delete_photo));

                dialog.setItems(new DialogItem[]{changePhoto});
                if (selectedPosition != 0) {
                    dialog.addItem(deletePhoto);
                }

                dialog.setOnItemSelectListener(new BaseShareDialog.OnSpeechSelectListener() {
                    @Override
                    public void onItemSelected(DialogItem item) {
                        if (item.getTitle().equals(getActivity().getString(R.string.change_photo))) {
                            pickPhoto();
                        } else if (item.getTitle().equals(getActivity().getString(R.string.delete_photo))) {
                            // Slot number converted to its albums index.
                            int index = selectedPosition - 1;
                            if (albums != null && !albums.isEmpty() && albums.get(index) != null) {
                                deletePhoto(albums.get(index).getId());
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setCancelButtonVisible(false);
                dialog.setOutsideCancelable(true);
                dialog.show();

            } else {
                pickPhoto();
            }
        }
    }

    /**
     * After the storage and camera permissions are granted, opens the selector for one image under
     * request code 1001, the code onActivityResult checks.
     */
    private void pickPhoto() {
        PermissionUtils.requestPermissions(getActivity(), 0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                // 裁剪比例
                intent.putExtra("crop_ratio_tpye", 1);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", false);
                // 最大图片选择数量
                intent.putExtra("max_select_count", 1);
                // 设置选择模式
                intent.putExtra("select_count_mode", 0);
                getActivity().startActivityForResult(intent, 1001);
            }

            @Override
            public void onDenied() {
                PermissionUtils.showCameraRationale(getActivity());
            }
        });
    }

    /**
     * 选择图片回调，需要 ui的activity 自己调用这个方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored; the picker returns the chosen file
        // in the file_path extra.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1001) {
            // 获取地址的
            String filePath = data.getStringExtra("file_path");
            if (filePath != null) {
                uploadPhoto(filePath);
            } else {
                // 图片读取错误，请重新选择图片
                ToastUtil.showCached(getActivity().getString(R.string.reselect_pictures));
            }
        }
    }

    /**
     * The loading dialog shown here is dismissed by whichever request the upload leads to, or by
     * the upload failure handlers. On success the target is picked by selectedPosition at that
     * moment: slot 0 sets the avatar, a filled slot replaces its album photo and an empty slot
     * adds a new one.
     */
    private void uploadPhoto(String path) {
        LoadingDialog.showLoading(getActivity());

        FileUploader.upload(path, new FileUploader.UploadListener() {
            @Override
            public void onProgress(int total) {

            }

            @Override
            public void onSuccess(String url) {
                // 上传成功
                if (selectedPosition == 0) {
                    // 上传头像
                    setAvatarUrl(url);
                } else {
                    if (photoViews[selectedPosition] != null && photoViews[selectedPosition].getDrawable() != null) {
                        replacePhoto(url);
                    } else {
                        addPhoto(url);
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // 上传失败
                LoadingDialog.dismissLoading();
                ToastUtil.showCached(msg);
            }

            @Override
            public void onError(Exception e) {
                LoadingDialog.dismissLoading();
                ToastUtil.showCached(getActivity().getString(R.string.upload_pictures_failed));
            }
        });
    }

    /**
     * Sends the new photo URL as a user update; on code 0 it stores the URL in the saved user,
     * redraws slot 0, re-runs drag setup and posts the profile events.
     */
    private void setAvatarUrl(String url) {
        new HttpRequest.Builder()
                .addParam("photo_url", url)
                .setParseRaw(false)
                .setUrl(ApiUrls.modifyUser)
                .build()
                .patchJson(new ApiCallback<ResultData<Object>>() {
                    @Override
                    public void onSuccess(ResultData<Object> responseData, String raw, int code) {
                        LoadingDialog.dismissLoading();
                        if (responseData.getCode() == 0) {

                            MKUser user = UserSession.loadUser();
                            if (user != null) {
                                user.setPhotoUrl(url);
                                UserSession.saveUser(user);
                                // 更换头像
                                ImageLoader2.loadRounded(getActivity(), user.getPhotoUrl(), R.drawable.bg_grey_corner_4, R.drawable.bg_grey_corner_4, 4, photoViews[0]);
                            }
                            // 刷新相片消失的 进行与长按
                            scheduleRefresh();

                            // 刷新 用户的
                            postProfileChanged();


                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        LoadingDialog.dismissLoading();
                    }
                });
    }

    /**
     * Updates the album behind the selected slot with the new URL and, on success, changes the
     * local entry and redraws only that slot.
     */
    private void replacePhoto(String url) {
        int index = selectedPosition - 1;
        if (albums == null || albums.get(index) == null) {
            LoadingDialog.dismissLoading();
            return;
        }

        UserAlbumBean.Album album = albums.get(index);
        new HttpRequest.Builder()
                .addParam("id", album.getId())
                .addParam("photo_url", url)
                .setUrl(ApiUrls.updateAlbum)
                .build()
                .putJson(new ApiCallback<ResultData<UserAlbumBean.Album>>() {
                    @Override
                    public void onSuccess(ResultData<UserAlbumBean.Album> responseData, String raw, int code) {
                        LoadingDialog.dismissLoading();
                        if (responseData != null && responseData.getData() != null && responseData.getCode() == 0) {
                            album.setPhotoUrl(url);
                            albums.set(index, album);
                            // 替换成功
                            ImageLoader2.loadRounded(getActivity(), url, R.drawable.bg_grey_corner_4, R.drawable.bg_grey_corner_4, 4, photoViews[selectedPosition]);
                            // 刷新相片消失的 进行与长按
                            scheduleRefresh();
                        } else if (responseData != null && !TextUtils.isEmpty(responseData.getMessage())) {
                            onError(-1, responseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        LoadingDialog.dismissLoading();
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.showCached(error);
                        }
                    }
                });
    }

    /**
     * Creates a new album entry, appends the returned album to the list and draws it into the
     * first empty slot from 1 to 4. Since refreshPhotoViews fills slots from 1 without gaps, that
     * slot is the one matching the new list end; if no slot is empty, the entry is stored but not
     * drawn and drag setup is not re-run.
     */
    private void addPhoto(String url) {
        new HttpRequest.Builder()
                .addParam("photo_url", url)
                .setUrl(ApiUrls.album)
                .build()
                .postJson(new ApiCallback<ResultData<UserAlbumBean.Album>>() {
                    @Override
                    public void onSuccess(ResultData<UserAlbumBean.Album> responseData, String raw, int code) {
                        LoadingDialog.dismissLoading();
                        if (responseData != null && responseData.getData() != null && responseData.getCode() == 0) {
                            if (albums == null) {
                                albums = new ArrayList<>();
                            }
                            albums.add(responseData.getData());
                            // 在第一个空位加载新相片
                            for (int i = 1; i < photoViews.length; i++) {
                                if (photoViews[i].getDrawable() == null) {
                                    ImageLoader2.loadRounded(getActivity(), responseData.getData().getPhotoUrl(), R.drawable.bg_grey_corner_4, R.drawable.bg_grey_corner_4, 4, photoViews[i]);
                                    // 刷新相片消失的 进行与长按
                                    scheduleRefresh();

                                    return;
                                }
                            }

                        } else if (responseData != null && !TextUtils.isEmpty(responseData.getMessage())) {
                            onError(-1, responseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        LoadingDialog.dismissLoading();
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.showCached(error);
                        }
                    }
                });
    }

    /**
     * Deletes the album by id; on success the entry at selectedPosition - 1 is removed and all
     * album slots are redrawn, so later photos move one slot to the left.
     */
    private void deletePhoto(int itemId) {
        LoadingDialog.showLoading(getActivity());
        new HttpRequest.Builder()
                .addParam("id", itemId)
                .setUrl(ApiUrls.album)
                .build()
                .deleteJson(new ApiCallback<ResultData>() {
                    @Override
                    public void onSuccess(ResultData responseData, String raw, int code) {
                        LoadingDialog.dismissLoading();
                        if (responseData != null && responseData.getCode() == 0) {
                            int index = selectedPosition - 1;
                            if (albums.get(index) != null) {
                                albums.remove(index);
                            }
                            refreshPhotoViews();
                            scheduleRefresh();
                        } else if (responseData != null && !TextUtils.isEmpty(responseData.getMessage())) {
                            onError(-1, responseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        LoadingDialog.dismissLoading();
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.showCached(error);
                        }
                    }
                });
    }

    /**
     * Fetches the avatar and album for the saved user; with no saved user nothing is requested and
     * the slots stay empty with no drag listeners.
     */
    private void loadAlbum() {
        MKUser user = UserSession.loadUser();
        if (user == null) {
            return;
        }
        new HttpRequest.Builder()
                .addParam("uid", user.getUid())
                .setUrl(ApiUrls.album)
                .build()
                .getJson(new ApiCallback<ResultData<UserAlbumBean>>() {
                    @Override
                    public void onSuccess(ResultData<UserAlbumBean> responseData, String raw, int code) {
                        if (responseData != null && responseData.getData() != null && responseData.getCode() == 0) {
                            UserAlbumBean.Avatar avatar = responseData.getData().getAvatar();
                            albums = responseData.getData().getAlbum();

                            // Slot 0 keeps its current image when the avatar has no URL.
                            if (avatar != null && !TextUtils.isEmpty(avatar.getPhotoUrl())) {
                                // 获取到数据后 设置第一个
                                ImageLoader2.loadRounded(getActivity(), avatar.getPhotoUrl(), R.drawable.bg_grey_corner_4, R.drawable.bg_grey_corner_4, 4, photoViews[0]);
                            }

                            refreshPhotoViews();
                            scheduleRefresh();
                        } else if (responseData != null && !TextUtils.isEmpty(responseData.getMessage())) {
                            onError(-1, responseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.showCached(error);
                        }
                    }
                });
    }

    /**
     * Clears slots 1 to 4 and draws albums.get(i) into slot i + 1, leaving slot 0 untouched.
     */
    private void refreshPhotoViews() {
        if (photoViews == null) {
            return;
        }

        // 第一张不需要做的
        for (int i = 1; i < photoViews.length; i++) {
            photoViews[i].setImageDrawable(null);
        }
        // 数据 不为空才循环加载
        if (albums == null || albums.isEmpty()) {
            return;
        }

        // Only four album slots exist, so the list is replaced by its first four entries; with six
        // albums, entries 0 to 3 are kept and fill slots 1 to 4.
        if (albums.size() > 4) {
            List<UserAlbumBean.Album> temp = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                temp.add(albums.get(i));
            }
            albums = temp;
        }

        for (int i = 0; i < albums.size(); i++) {
            ImageLoader2.loadRounded(getActivity(), albums.get(i).getPhotoUrl(), R.drawable.bg_grey_corner_4,
                    R.drawable.bg_grey_corner_4, 4, photoViews[i + 1]);
        }

    }

    /**
     * Delays initDragTargets by 500 ms, so its drawable snapshot is taken after that wait rather
     * than right after the image load calls.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void scheduleRefresh() {
        App.postDelayed(() -> initDragTargets(), 500L);
    }

    /**
     * 初始化拖拽  长按的
     */
    private void initDragTargets() {
        // 如果此时界面销毁了
        if (!AppUtils.isActivityAlive(getActivity())) {
            return;
        }
        // 进入的时候移除所有监听
        for (int i = 0; i < photoViews.length; i++) {
            photoViews[i].setOnTouchListener(null);
            photoViews[i].setOnLongClickListener(null);
        }

        drawables.clear();

        // 不为空的才添加
        for (int i = 0; i < photoViews.length; i++) {
            drawables.add(photoViews[i].getDrawable());
            if (photoViews[i].getDrawable() != null) {
                photoViews[i].setOnTouchListener(this);
                photoViews[i].setOnLongClickListener(this);
            }
        }
    }
}
