/*
 * Shows a full-width dialog pinned to the bottom of the screen, with an optional title, up to five
 * action buttons and a cancel button. Callers pass button texts, click listeners and optional
 * backgrounds, text colors and a title to showButtons, which stores them in fields and then calls
 * show(). Dialog runs onCreate only on the first show; onCreate inflates the layout and calls
 * initViews, which reads those fields. Values stored by a later showButtons call on the same
 * instance therefore never reach the views. Pressing the menu key dismisses the dialog.
 */
package tv.telnevia.lark.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseDialog;

public class BottomDialog extends BaseDialog {

	/**
	 * Cached in setupWindow so the attributes it changes belong to this dialog's own window.
	 */
	private Window window;

	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;

	/**
	 * The length picks how many buttons are shown, from one to five; null, empty or longer than
	 * five shows none.
	 */
	private String[] texts;
	private String title;

	/**
	 * Indexed directly with each text's index, so it must be non-null and at least as long as
	 * texts.
	 */
	private View.OnClickListener[] listeners;
	private int[] backgrounds;// 背景
	private int[] textColors;// 文字颜色

	/**
	 * Starts true and is read only in initViews to choose VISIBLE or GONE for the cancel button.
	 */
	private boolean cancelVisible = true;
	private Button cancelButton;
	private TextView titleView;

	private Context context;
	/**
	 * A resolved ARGB value, because initViews passes it to setTextColor.
	 */
	private int textColorDefault;
	/**
	 * A resource id, not a color value, because initViews passes it to setBackgroundResource.
	 */
	private int backgroundDefault;

	public BottomDialog(Context context) {
		super(context);
		this.context = context;

		textColorDefault = context.getResources().getColor(R.color.color_222222);
		backgroundDefault = android.R.color.white;
	}

	/**
	 * setContentView must run before initViews because findViewById only finds views once the
	 * layout is inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_view_dialog);

		initViews();

		setupWindow();
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Stretches the window to the screen's pixel width and anchors it to the bottom edge. For
	 * example, a 1080-pixel-wide screen gives params.width = 1080.
	 */
	public void setupWindow() {
		window = getWindow();
		window.setWindowAnimations(R.style.bottom_dialog_ani);
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager windowManager = window.getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		params.width = displayMetrics.widthPixels;
		params.gravity = Gravity.BOTTOM;

		// The params object is only a copy of the window's attributes, so the edits take effect
		// only when written back here.
		window.setAttributes(params);
	}

	/**
	 * Fills the layout from the fields set by showButtons. When the title is null or empty,
	 * titleView stays null and the title view keeps its layout visibility.
	 */
	private void initViews() {
		if (!TextUtils.isEmpty(title)) {
			titleView = (TextView) findViewById(R.id.top_user_text);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		// Each case reveals the first N buttons, sets their text and listener, and takes per-index
		// styling, with a fallback when the styling array is null or too short. For example, with
		// 3 texts, backgrounds {a} and null textColors, button1 gets a, buttons 2 and 3 get
		// backgroundDefault, and all three get textColorDefault.
		switch (texts == null ? 0 : texts.length) {
		case 1:
			button1 = (Button) findViewById(R.id.button_1);
			button1.setVisibility(View.VISIBLE);
			button1.setText(texts[0]);
			button1.setOnClickListener(listeners[0]);
			button1.setBackgroundResource(backgrounds != null && backgrounds.length > 0 ? backgrounds[0] : backgroundDefault);
			button1.setTextColor(textColors != null && textColors.length > 0 ? textColors[0] : textColorDefault);
			break;
		// The later cases repeat the case-1 pattern, adding one more button and one more index
		// each time.
		case 2:
			button1 = (Button) findViewById(R.id.button_1);
			button2 = (Button) findViewById(R.id.button_2);
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button1.setText(texts[0]);
			button2.setText(texts[1]);
			button1.setOnClickListener(listeners[0]);
			button2.setOnClickListener(listeners[1]);
			button1.setBackgroundResource(backgrounds != null && backgrounds.length > 0 ? backgrounds[0] : backgroundDefault);
			button2.setBackgroundResource(backgrounds != null && backgrounds.length > 1 ? backgrounds[1] : backgroundDefault);
			button1.setTextColor(textColors != null && textColors.length > 0 ? textColors[0] : textColorDefault);
			button2.setTextColor(textColors != null && textColors.length > 1 ? textColors[1] : textColorDefault);
			break;
		case 3:
			button1 = (Button) findViewById(R.id.button_1);
			button2 = (Button) findViewById(R.id.button_2);
			button3 = (Button) findViewById(R.id.button_3);
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
			button1.setText(texts[0]);
			button2.setText(texts[1]);
			button3.setText(texts[2]);
			button1.setOnClickListener(listeners[0]);
			button2.setOnClickListener(listeners[1]);
			button3.setOnClickListener(listeners[2]);
			button1.setBackgroundResource(backgrounds != null && backgrounds.length > 0 ? backgrounds[0] : backgroundDefault);
			button2.setBackgroundResource(backgrounds != null && backgrounds.length > 1 ? backgrounds[1] : backgroundDefault);
			button3.setBackgroundResource(backgrounds != null && backgrounds.length > 2 ? backgrounds[2] : backgroundDefault);
			button1.setTextColor(textColors != null && textColors.length > 0 ? textColors[0] : textColorDefault);
			button2.setTextColor(textColors != null && textColors.length > 1 ? textColors[1] : textColorDefault);
			button3.setTextColor(textColors != null && textColors.length > 2 ? textColors[2] : textColorDefault);
			break;

		case 4:
			button1 = (Button) findViewById(R.id.button_1);
			button2 = (Button) findViewById(R.id.button_2);
			button3 = (Button) findViewById(R.id.button_3);
			button4 = (Button) findViewById(R.id.button_4);
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
			button4.setVisibility(View.VISIBLE);
			button1.setText(texts[0]);
			button2.setText(texts[1]);
			button3.setText(texts[2]);
			button4.setText(texts[3]);
			button1.setOnClickListener(listeners[0]);
			button2.setOnClickListener(listeners[1]);
			button3.setOnClickListener(listeners[2]);
			button4.setOnClickListener(listeners[3]);
			button1.setBackgroundResource(backgrounds != null && backgrounds.length > 0 ? backgrounds[0] : backgroundDefault);
			button2.setBackgroundResource(backgrounds != null && backgrounds.length > 1 ? backgrounds[1] : backgroundDefault);
			button3.setBackgroundResource(backgrounds != null && backgrounds.length > 2 ? backgrounds[2] : backgroundDefault);
			button4.setBackgroundResource(backgrounds != null && backgrounds.length > 3 ? backgrounds[3] : backgroundDefault);
			button1.setTextColor(textColors != null && textColors.length > 0 ? textColors[0] : textColorDefault);
			button2.setTextColor(textColors != null && textColors.length > 1 ? textColors[1] : textColorDefault);
			button3.setTextColor(textColors != null && textColors.length > 2 ? textColors[2] : textColorDefault);
			button4.setTextColor(textColors != null && textColors.length > 3 ? textColors[3] : textColorDefault);
			break;
		case 5:
			button1 = (Button) findViewById(R.id.button_1);
			button2 = (Button) findViewById(R.id.button_2);
			button3 = (Button) findViewById(R.id.button_3);
			button4 = (Button) findViewById(R.id.button_4);
			button5 = (Button) findViewById(R.id.button_5);
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
			button4.setVisibility(View.VISIBLE);
			button5.setVisibility(View.VISIBLE);
			button1.setText(texts[0]);
			button2.setText(texts[1]);
			button3.setText(texts[2]);
			button4.setText(texts[3]);
			button5.setText(texts[4]);
			button1.setOnClickListener(listeners[0]);
			button2.setOnClickListener(listeners[1]);
			button3.setOnClickListener(listeners[2]);
			button4.setOnClickListener(listeners[3]);
			button5.setOnClickListener(listeners[4]);
			button1.setBackgroundResource(backgrounds != null && backgrounds.length > 0 ? backgrounds[0] : backgroundDefault);
			button2.setBackgroundResource(backgrounds != null && backgrounds.length > 1 ? backgrounds[1] : backgroundDefault);
			button3.setBackgroundResource(backgrounds != null && backgrounds.length > 2 ? backgrounds[2] : backgroundDefault);
			button4.setBackgroundResource(backgrounds != null && backgrounds.length > 3 ? backgrounds[3] : backgroundDefault);
			button5.setBackgroundResource(backgrounds != null && backgrounds.length > 4 ? backgrounds[4] : backgroundDefault);
			button1.setTextColor(textColors != null && textColors.length > 0 ? textColors[0] : textColorDefault);
			button2.setTextColor(textColors != null && textColors.length > 1 ? textColors[1] : textColorDefault);
			button3.setTextColor(textColors != null && textColors.length > 2 ? textColors[2] : textColorDefault);
			button4.setTextColor(textColors != null && textColors.length > 3 ? textColors[3] : textColorDefault);
			button5.setTextColor(textColors != null && textColors.length > 4 ? textColors[4] : textColorDefault);
			break;
		}

		// Looked up and wired whatever the number of texts, so a dialog with no action buttons
		// still closes through cancel.
		cancelButton = (Button) findViewById(R.id.cancel_btn);

		if (cancelVisible) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Passes null backgrounds and null text colors, so every button uses the defaults.
	 */
	public void showButtons(final String[] texts, final View.OnClickListener[] listeners, String title) {
		showButtons(texts, listeners, null, title);
	}

	public void showButtons(final String[] texts, final View.OnClickListener[] listeners, int[] backgrounds, String title) {
		showButtons(texts, listeners, backgrounds, null, title);
	}

	/**
	 * Stores the arrays by reference. Changing them before the first show changes what initViews
	 * renders.
	 */
	public void showButtons(final String[] texts, final View.OnClickListener[] listeners, int[] backgrounds, int[] textColors, String title) {
		this.texts = texts;
		this.listeners = listeners;
		this.backgrounds = backgrounds;
		this.textColors = textColors;
		this.title = title;
		// On the first call this triggers onCreate, and onCreate reads the fields set just above.
		show();
	}

	/**
	 * Consumes only the menu key's ACTION_DOWN, closing the dialog. Its ACTION_UP and every other
	 * key go to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
