/*
 * Runs the chat part of a game room on top of ViewPresenter. The constructor loads the user and
 * the shared room manager and model and registers for events; setView builds the comment list and
 * seeds it with entry lines for the other seated users plus a system tip; clearView unregisters
 * and dismisses the dialogs. A tap on the input opens a text dialog and a tap on the quick-speech
 * button opens a list of preset lines; both go through sendComment, which sends the text through
 * the room manager and appends it locally. Messages that arrive as events are appended to the same
 * list.
 */
package tv.telnevia.lark.game.room;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.BaseCompatActivity;
import tv.telnevia.lark.common.ViewPresenter;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.SoundManager;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.game.adapter.GameRoomCommentAdapter;
import tv.telnevia.lark.game.model.CustomRoomChatMsg;
import tv.telnevia.lark.game.model.GameMsgModel;
import tv.telnevia.lark.game.model.GamingUserInfo;
import tv.telnevia.lark.game.model.QuickSpeechData;
import tv.telnevia.lark.game.room2.GameRoomManager;
import tv.telnevia.lark.game.view.dialog.InputDialog;
import tv.telnevia.lark.game.view.dialog.QuickSpeechDialog;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.view.BaseShareDialog;
import tv.telnevia.lark.view.DialogItem;

public class GameRoomBase extends ViewPresenter implements View.OnClickListener {

    /**
     * Activity passed to the constructor, used to build the dialogs and the layout manager.
     */
    private Context context;

    private RecyclerView commentList;
    private GameRoomCommentAdapter commentAdapter;
    private TextView inputView;
    private ImageView quickSpeechButton;

    MKUser user;
    GameRoomManager roomManager;
    GameMsgModel msgModel;

    QuickSpeechDialog quickSpeechDialog;
    InputDialog commentDialog;

    public GameRoomBase(BaseCompatActivity activity) {
        super(activity);
        context = activity;
        user = UserSession.loadUser();
        roomManager = GameRoomManager.getInstance(context);
        msgModel = GameMsgModel.getInstance();

        // This registration is matched by the unregister call in clearView.
        registerEventBus();
    }

    @Override
    public void setView(View v) {
        super.setView(v);
        // commentAdapter, commentList and the click listeners exist only after this runs, and the
        // event handler and the send path both rely on them.
        initCommentList();
    }

    @Override
    public void onClick(View v) {
        if (v == quickSpeechButton) {
            showQuickSpeech();
        } else if (v == inputView) {
            showCommentInput();
        }
    }

    @Override
    public void onEventMainThread(EventBusKeyDefine.EventBusMsgData<Object> event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 172:
                CustomRoomChatMsg chatMsg = (CustomRoomChatMsg) event.getData();
                if (chatMsg != null) {
                    List<CustomRoomChatMsg> data = commentAdapter.getData();
                    if (data != null) {
                        data.add(data.size(), chatMsg);
                        commentAdapter.notifyDataSetChanged();
                        commentList.smoothScrollToPosition(data.size());
                    }

                }
                break;
        }
    }

    @Override
    public void clearView() {
        super.clearView();

        // dismissDialogs below dismisses the quick-speech dialog and, via dismissCommentDialog, the
        // comment dialog.
        unregisterEventBus();
        dismissDialogs();

        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
        // Clearing the reference makes the next showCommentInput build a new dialog.
        commentDialog = null;
    }


    public void dismissDialogs() {
        dismissCommentDialog();
        if (quickSpeechDialog != null && quickSpeechDialog.isShowing()) {
            quickSpeechDialog.dismiss();
        }
    }

    private void initCommentList(){
        commentList = (RecyclerView) view.findViewById(R.id.music_room_comment_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentList.setLayoutManager(layoutManager);
        commentAdapter = new GameRoomCommentAdapter(new ArrayList<>());
        inputView = (TextView) view.findViewById(R.id.music_room_comment_input);
        quickSpeechButton = (ImageView) view.findViewById(R.id.music_room_btn_quick_speech);

        commentList.setAdapter(commentAdapter);

        inputView.setOnClickListener(this);
        quickSpeechButton.setOnClickListener(this);

        addEntryMessages();
    }

    private void addEntryMessages(){
        // Expects the model to hold users info with a seat list; for seats [A, null, self] only A
        // gets an entry line, then the system tip is added last, giving two items.
        List<GamingUserInfo> seats = msgModel.getUsersInfo().getSeats();
        List<CustomRoomChatMsg> data = commentAdapter.getData();
        for (int i = 0; i < seats.size(); i++) {
            GamingUserInfo item = seats.get(i);
            if (item != null) {
                // Seat uids are strings and the user's uid is turned into one with + "", so both
                // sides of the comparison are strings.
                if (!item.getUid().equals(user.getUid() + "")) {
                    data.add(CustomRoomChatMsg.obtain(item.getUid(),
                            item.getNick(),
                            item.getPhotoUrl(),
                            App.getAppContext().getResources().getString(R.string.game_room_user_enter)));
                }
            }
        }
        data.add(CustomRoomChatMsg.obtain(CustomRoomChatMsg.SYSTEM_ID, "system", "",
                App.getAppContext().getResources().getString(R.string.game_room_chat_tips)));
        commentAdapter.notifyDataSetChanged();
        // The scroll waits 200 ms and then targets the list size, one past the last index, to
        // reach the end of the list.
        commentList.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentList.smoothScrollToPosition(commentAdapter.getData().size());
            }
        }, 200);
    }

    private void sendComment(String content) {
        // Without a network the text is neither sent nor shown; only a toast appears.
        if (AppUtils.isNetworkAvailable()) {
            roomManager.sendChatMessage(content);
            // The sent text is added to the list right away under the user's own nick and photo,
            // and a comment sound plays.
            appendMessage(content);
            SoundManager.getInstance().playSound(R.raw.comment);
        } else {
            ToastUtil.showCached(App.getAppContext().getResources().getString(R.string.network_unavailable_try_again));
        }
    }

    private void appendMessage(String msg) {
        CustomRoomChatMsg customRoomChatMsg = CustomRoomChatMsg.obtain(user.getUid() + "", user.getNick(), user.getPhotoUrl(), msg);
        commentAdapter.addData(customRoomChatMsg);
        if (commentAdapter.getData() != null) {
            commentList.smoothScrollToPosition(commentAdapter.getData().size());
        }
    }

    private void dismissCommentDialog(){
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
    }

    private void showQuickSpeech() {
        // Returns without showing a dialog when the model, its speech data or the speech list is
        // missing.
        if (msgModel == null || msgModel.getSpeechData() == null) return;
        final List<QuickSpeechData.ListBean> list = msgModel.getSpeechData().getList();
        if (list == null) return;

        // The preset lines are read into the dialog only when it is first built; later calls reuse
        // those items.
        if (quickSpeechDialog == null) {
            quickSpeechDialog = new QuickSpeechDialog(context);
            quickSpeechDialog.setOnSpeechSelectListener(new BaseShareDialog.OnSpeechSelectListener() {
                @Override
                public void onSpeechSelected(DialogItem dialogItem) {
                    // The chosen item's title, which holds the preset content, is sent as a
                    // comment.
                    String content = dialogItem.getTitle().toString();
                    sendComment(content);
                }

                @Override
                public void onSpeechCancel() {

                }
            });
            quickSpeechDialog.setShowCancel(false);
            quickSpeechDialog.setShowTitle(false);
            for (int i = 0; i < list.size(); i++) {
                QuickSpeechData.ListBean bean = list.get(i);
                DialogItem shareItem = new DialogItem(bean.getContent());
                shareItem.setTag(bean);
                quickSpeechDialog.addItem(shareItem);
            }
        }
        quickSpeechDialog.show();
    }

    private void showCommentInput() {
        if (commentDialog == null) {
            commentDialog = new InputDialog(context, new InputDialog.InputListener() {
                @Override
                public void onClick(View view, String text) {
                    // Input is trimmed and each run of two or more newlines becomes one, so
                    // "a\n\n\nb" becomes "a\nb".
                    String processed = text.trim().replaceAll("(\\n){2,}", "\n");
                    String NEW_LINE = "\n";
                    if (processed.endsWith(NEW_LINE)) {
                        processed = processed.substring(0, processed.length() - NEW_LINE.length());
                    }

                    // Runs of six or more spaces are cut to exactly six, so "a" followed by ten
                    // spaces and then "b" keeps six spaces between them.
                    String blankLimit = "( ){6,}";
                    String endWith6Space = "      ";
                    processed = processed.replaceAll(blankLimit, endWith6Space);

                    // Text that is empty after processing is not sent, but the input view is
                    // cleared either way.
                    if (!TextUtils.isEmpty(processed)) {
                        sendComment(processed);
                    }
                    inputView.setText("");
                }
            });
        }

        // The dialog is shown only when it is not already showing, so repeated taps do not open it
        // twice.
        if (!commentDialog.isShowing()) {
            commentDialog.show();
        }
    }
}
