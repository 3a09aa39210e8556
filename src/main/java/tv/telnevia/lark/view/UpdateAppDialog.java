/*
 * Displays an app-update dialog whose layout holds an image, info text, cancel and start buttons,
 * and download size and speed labels. onCreate inflates the layout and stores each of these views
 * in a field; the fields stay null until the dialog is first shown. The back key does not close
 * this dialog, because onBackPressed skips super. It instead opens a separate two-button
 * confirmation through DialogUtils, using the context kept from the constructor.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseDialog;
import tv.telnevia.lark.common.sound.DialogUtils;

public class UpdateAppDialog extends BaseDialog {
    private RelativeLayout imageLayout;
    private LinearLayout tipsLayout;
    private RoundedImageView image;
    private TextView infoText1;
    private TextView infoText2;
    private Button cancelButton;
    private Button startButton;
    private TextView downloadedText;
    private TextView totalSizeText;
    private TextView speedText;
    private View bottomLine;
    /**
     * Kept so onBackPressed can open the confirmation prompt in the caller's context.
     */
    private Context context;

    public UpdateAppDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only binds views; nothing here sets their text or visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);
        imageLayout = (RelativeLayout) findViewById(R.id.dialog_info_img_rl);
        tipsLayout = (LinearLayout) findViewById(R.id.dialog_tips_ll);
        image = (RoundedImageView) findViewById(R.id.dialog_info_img);
        infoText1 = (TextView) findViewById(R.id.dialog_info_text1);
        infoText2 = (TextView) findViewById(R.id.dialog_info_text2);
        cancelButton = (Button) findViewById(R.id.dicegame_first_btn_cancel);
        startButton = (Button) findViewById(R.id.dicegame_first_btn_start);
        downloadedText = (TextView) findViewById(R.id.tv_downloaded);
        totalSizeText = (TextView) findViewById(R.id.tv_total_size);
        speedText = (TextView) findViewById(R.id.tv_download_speed);
        bottomLine = findViewById(R.id.basice_bottom_line);
    }

    /**
     * Does not call super, so pressing back leaves this dialog open and shows the prompt on top.
     */
    @Override
    public void onBackPressed() {
        // The prompt asks whether to cancel the upgrade. "否" (no) is the left button and "是" (yes)
        // is the right one.
        DialogUtils.showTwoButtonDialog(context, "提示", "正在升级最新版大圣，是否取消？", "否", "是", new DialogUtils.DialogCallback() {
            @Override
            public void onLeftClick(DialogInterface dialog) {

            }

            @Override
            public void onRightClick(DialogInterface dialog, Editable result) {
            }
        });
    }
}
