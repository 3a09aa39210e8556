/*
 * Shows one full-screen rule image and a close button. setRuleType() has to be called before the
 * dialog is first created, because bindContent() reads ruleType only once, inside onCreate().
 */
package tv.telnevia.lark.game.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseDialog;

public class GameRuleDialog extends BaseDialog {

	private ImageView ruleImage;
	private ImageView closeButton;
	private int ruleType;

	public GameRuleDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentView(getLayoutInflater()));
		bindContent();
	}

	protected View createContentView(LayoutInflater inflater) {
		// Inflated without a parent, because setContentView() attaches the view to the dialog
		// window.
		View view = inflater.inflate(R.layout.dialog_game_rule, null);

		ruleImage = (ImageView) view.findViewById(R.id.img_game_rule);
		closeButton = (ImageView) view.findViewById(R.id.btn_close);
		return view;
	}

	private void bindContent() {

		if (ruleImage != null) {
			// Only the value 1 picks the segue image; any other value, including the default 0,
			// shows the snatch image.
			if (ruleType == 1) {
				ruleImage.setImageResource(R.drawable.bg_game_rule_segue);
			} else {
				ruleImage.setImageResource(R.drawable.bg_game_rule_snatch);
			}
		}

		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
