/*
 * Provides a bottom share sheet on top of BaseShareDialog. The constructor restyles the base
 * dialog frame, and createBodyViews() supplies the body with five share entries, each routed to
 * onClick(). onClick() maps the tapped entry to a numeric type for OnShareClickListener. show()
 * schedules a spring-chain animation 100 ms later, and that animation slides the entries up into
 * place one after another.
 */
package tv.telnevia.lark.game.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;

import java.util.List;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.view.BaseShareDialog;

public class ShareDialog extends BaseShareDialog implements View.OnClickListener {

	private ViewGroup entryContainer;
	private View wechatEntry;
	private View momentEntry;
	private View qqEntry;
	private View zoneEntry;
	private View saveEntry;
	private OnShareClickListener listener;

	public ShareDialog(Context context) {
		super(context, R.style.ShareDialogTheme);
		setupDialogFrame();
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

		// The mapping is qq 1, wechat 2, moment 3, zone 4 and save 5; an unknown id gets -1, which
		// the type > 0 check filters out.
		int type;
		switch (v.getId()) {
			case R.id.share_entry_wechat:
				type = 2;
				break;
			case R.id.share_entry_moment:
				type = 3;
				break;
			case R.id.share_entry_qq:
				type = 1;
				break;
			case R.id.share_entry_zone:
				type = 4;
				break;
			case R.id.share_entry_save:
				type = 5;
				break;
			default:
				type = -1;
				break;
		}

		if (type > 0 && listener != null) {
			listener.onShareSelected(type);
		}
	}

	@Override
	public void show() {
		super.show();
		// The animation reads the container height. If the body were not yet laid out, getHeight()
		// would be 0, every spring would start and end at 0, and the entries would not move.
		App.postDelayed(new Runnable() {
			@Override
			public void run() {
				playEntryAnimation();
			}
		}, 100);
	}

	@Override
	protected View[] createBodyViews() {
		View v =
				LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_body, null);
		// Storing the container here lets playEntryAnimation() find it; until this hook has run,
		// entryContainer is null and the animation returns early.
		bindEntries(v);
		return new View[] { v };
	}

	private void bindEntries(View v) {
		entryContainer = (ViewGroup) v;
		wechatEntry = v.findViewById(R.id.share_entry_wechat);
		momentEntry = v.findViewById(R.id.share_entry_moment);
		qqEntry = v.findViewById(R.id.share_entry_qq);
		zoneEntry = v.findViewById(R.id.share_entry_zone);
		saveEntry = v.findViewById(R.id.share_entry_save);

		wechatEntry.setOnClickListener(this);
		momentEntry.setOnClickListener(this);
		qqEntry.setOnClickListener(this);
		zoneEntry.setOnClickListener(this);
		saveEntry.setOnClickListener(this);
	}

	/**
	 * Runs in the constructor, so getDialogRoot() must already be usable. The cast to
	 * FrameLayout.LayoutParams requires dialog_layout_main to sit directly inside a FrameLayout.
	 */
	private void setupDialogFrame() {
		ViewGroup dialogRoot = getDialogRoot();

		dialogRoot.setBackground(
				getContext().getResources().getDrawable(R.drawable.shape_dialog_half_frame_corners_bg));
		ViewGroup vg = (ViewGroup) dialogRoot.findViewById(R.id.dialog_layout_main);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vg.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		layoutParams.setMarginEnd(0);
		layoutParams.setMarginStart(0);

		dialogRoot.findViewById(R.id.negativeBtn).setBackground(
				getContext().getResources().getDrawable(R.drawable.dialog_navi_item_selector));
	}

	private void playEntryAnimation() {
		if (entryContainer == null) {
			return;
		}

		int childCount = entryContainer.getChildCount();

		// In rebound's SpringChain.create, the first pair sets the tension and friction of the
		// control spring, and the second pair sets them for the springs that follow it, which are
		// passed here as initDelay and delayIncrement.
		int tension = 20;
		int friction = 3;
		int initDelay = 30;
		int delayIncrement = 4;
		SpringChain springChain = SpringChain.create(tension, friction, initDelay, delayIncrement);

		for (int i = 0; i < childCount; i++) {
			View child = entryContainer.getChildAt(i);
			// Children are made visible before their springs move them, so a child that was hidden
			// in the layout appears at its offset start position.
			child.setVisibility(View.VISIBLE);
			// Each child gets a listener that copies its spring's value into its translationY. The
			// loop variable child must stay effectively final for the inner class.
			springChain.addSpring(new SimpleSpringListener() {
				@Override
				public void onSpringUpdate(Spring spring) {
					child.setTranslationY((float) spring.getCurrentValue());
				}
			});
		}

		List<Spring> springs = springChain.getAllSprings();
		for (int i = 0; i < springs.size(); i++) {
			// The start offset uses integer division: a 400 px container places every child 100 px
			// below its final position.
			springs.get(i).setCurrentValue(entryContainer.getHeight() / 4);
		}

		// Index 0 makes the first child lead; pulling its spring to 0 drags each later spring
		// toward 0 in turn, which staggers the entries.
		springChain.setControlSpringIndex(0).getControlSpring().setEndValue(0);
	}

	public interface OnShareClickListener {
		void onShareSelected(int type);
	}
}
