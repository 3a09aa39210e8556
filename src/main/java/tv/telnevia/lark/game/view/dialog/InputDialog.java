/*
 * A full-width dialog anchored to the bottom. Its send button passes the current text and the
 * clicked view to the InputListener, clears the field and dismisses. Views are looked up in
 * onCreate, so editText stays null until the dialog is first created.
 */
package tv.telnevia.lark.game.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseDialog;

/**
 * 房间聊天输入框：底部输入栏，点发送把文字交给监听者并关闭
 */
public class InputDialog extends BaseDialog {
	private InputListener listener;
	private EditText editText;

	public InputDialog(Context context, InputListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_game_input);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Called after setContentView, this replaces the default dialog width so the bar spans the
		// screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 弹出时直接打开键盘
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		editText = (EditText) findViewById(R.id.input_dialog_edit);
		findViewById(R.id.input_dialog_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The text is sent exactly as typed, untrimmed and possibly empty.
					listener.onClick(v, editText.getText().toString());
				}
				// The field is cleared before dismissing, so the next time the dialog opens it
				// starts empty.
				editText.setText("");
				dismiss();
			}
		});
	}

	public interface InputListener {
		void onClick(View view, String text);
	}
}
