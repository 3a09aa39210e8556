/*
 * Displays a round avatar with an optional "active" effect. startAnimation() shows a ring behind
 * the avatar that repeatedly grows and fades, switches the frame to a highlighted stroke and makes
 * the avatar pulse. stopAnimation() clears both animations, hides the ring and restores a white
 * stroke. Each view is null-checked before use, so a layout that lacks one of the ids only skips
 * that part.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.image.ImageLoader2;

public class TikTokAvatar extends FrameLayout {

	private View circleView;
	private ImageView avatarImage;

	private FrameLayout frameLayout;

	/**
	 * Kept for ImageLoader2 calls in setAvatarUrl().
	 */
	private Context context;
	private ViewGroup rootLayout;

	public TikTokAvatar(@NonNull Context context) {
		this(context, null);
	}

	public TikTokAvatar(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TikTokAvatar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_tik_tok_avatar, this);

		rootLayout = (ViewGroup) view.findViewById(R.id.tik_tok_avatar_root_layout);
		circleView = view.findViewById(R.id.tik_tok_circle_view);
		frameLayout = (FrameLayout) view.findViewById(R.id.tik_tok_avatar_frame);
		avatarImage = (ImageView) view.findViewById(R.id.tik_tok_avatar_img);
	}

	/**
	 * Loads the url as a circular image into avatarImage, passing the transparent color for both
	 * resource arguments of loadCircle.
	 */
	public void setAvatarUrl(String url) {
		if (avatarImage != null) {
			ImageLoader2.loadCircle(context, url, android.R.color.transparent,
					android.R.color.transparent, avatarImage);
		}
	}

	public void startAnimation() {
		if (circleView != null) {
			circleView.setVisibility(VISIBLE);
			startRippleAnimation(circleView);
		}

		if (avatarImage != null && frameLayout != null) {
			frameLayout.setBackgroundResource(R.drawable.circle_stroke_1_ff3d8b);
			startPulseAnimation(avatarImage);
		}
	}

	public void stopAnimation() {
		if (circleView != null) {
			circleView.clearAnimation();
			// INVISIBLE, unlike GONE, keeps the ring's space in the layout, so hiding it does not
			// shift the avatar.
			circleView.setVisibility(View.INVISIBLE);
		}

		if (avatarImage != null && frameLayout != null) {
			avatarImage.clearAnimation();
			frameLayout.setBackgroundResource(R.drawable.circle_stroke_1_5_white);
		}
	}

	/**
	 * Gives callers direct access to the inflated root container.
	 */
	public ViewGroup getAvatarRootLayout() {
		return rootLayout;
	}

	private void startRippleAnimation(View view) {
		// The set's 800 ms duration is applied to both children, so the ring grows from 1x to 1.3x
		// around its center while its alpha drops from 0.8 to 0.1, restarting every 800 ms because
		// each child repeats indefinitely.
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation =
				new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0.1f);
		scaleAnimation.setDuration(800);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		animationSet.setDuration(800);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		view.startAnimation(animationSet);
	}

	private void startPulseAnimation(View view) {
		ScaleAnimation pulseAnimation =
				new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
		pulseAnimation.setDuration(400);
		pulseAnimation.setRepeatCount(Animation.INFINITE);
		// With REVERSE, each 400 ms pass alternates between shrinking to 0.9 and growing back, so
		// one full pulse takes 800 ms, the same period as the ripple.
		pulseAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(pulseAnimation);
	}
}
