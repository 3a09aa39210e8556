/*
 * Shows a yes/no choice panel with a two-stage animated countdown that dismisses the panel if the
 * user does not answer in time. The constructor inflates the layout, hides the countdown layout
 * and asks Fresco to load both animated images with autoplay off. show() slides the panel in, and
 * when the slide ends startCountdown() runs the first animation and schedules the second image
 * shortly before the first ends. The second image's duration then drives DismissRunnable. A tap on
 * either button cancels the pending tasks, reports the choice, plays a sound and slides the panel
 * out. firstAnimation and secondAnimation stay null until Fresco delivers each image, so calling
 * show() earlier skips the timed countdown.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.image.ImageInfo;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.ResourceUris;
import tv.telnevia.lark.common.sound.SoundManager;
import tv.telnevia.lark.common.view.fresco.AsyncImageView;

public class GameWhetherView extends FrameLayout implements View.OnClickListener {

  /**
   * Receives the user's answer; it is also assignable through setOnWhetherClickListener, and while
   * it is null a tap is not reported but the panel still hides.
   */
  public OnWhetherClickListener listener;
  private FrameLayout countdownLayout;
  private AsyncImageView countdownImage1;//第一张图片
  private AsyncImageView countdownImage2;//第二张图片
  private ImageView yesButton;
  private ImageView noButton;
  /**
   * Holds the most recently posted runnable so that handleChoice() can cancel it with
   * removeCallbacks; it is replaced on each schedule.
   */
  private DismissRunnable dismissTask;
  private ShowSecondRunnable showSecondTask;
  /**
   * Filled asynchronously by the Fresco listener below; each of these drawables is read and driven
   * from several methods, so every use checks it for null.
   */
  private AbstractAnimatedDrawable firstAnimation;
  private AbstractAnimatedDrawable secondAnimation;

  public GameWhetherView(Context context) {
    this(context, null);
  }

  public GameWhetherView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

	public GameWhetherView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

		View view = LayoutInflater.from(context).inflate(R.layout.layout_whether_view, this);

    countdownLayout = (FrameLayout) view.findViewById(R.id.whether_countdown_ly);
    countdownImage1 = (AsyncImageView) view.findViewById(R.id.countdown_webp_1);
    countdownImage2 = (AsyncImageView) view.findViewById(R.id.countdown_webp_2);
    yesButton = (ImageView) view.findViewById(R.id.whether_yes_img);
    noButton = (ImageView) view.findViewById(R.id.whether_no_img);

		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);

    // Starts hidden; show() makes it visible and stopCountdown() hides it again at the end of the
    // slide-out.
    countdownLayout.setVisibility(GONE);

    loadCountdownImages();
  }

  /**
   * Autoplay is turned off on both controllers, so neither image advances until startCountdown()
   * or showSecondImage() calls start(); setOldController lets each view reuse its current
   * controller.
   */
  public void loadCountdownImages() {
    // 从 fresco 异步加载倒计时动图
    AbstractDraweeController controller1 = Fresco.newDraweeControllerBuilder()
        .setUri(ResourceUris.fromResId(R.drawable.ic_whether_countdown_1))
        .setOldController(countdownImage1.getController())
				.setControllerListener(new BaseControllerListener<ImageInfo>() {
					@Override
					public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
																			@Nullable Animatable animatable) {
						firstAnimation = (AbstractAnimatedDrawable) animatable;
						if (firstAnimation == null) {
							return;
						}
						firstAnimation.start();
						// The first animation runs briefly, then it is paused after 100 ms if it
						// is still running; startCountdown() starts it again later.
						countdownImage1.postDelayed(() -> pauseIfRunning(), 100);
					}

					private void pauseIfRunning() {
						if (firstAnimation.isRunning()) {
							firstAnimation.pause();
						}
					}
				})
				.setAutoPlayAnimations(false)
				.build();

    countdownImage1.setController(controller1);

		AbstractDraweeController controller2 =
				Fresco.newDraweeControllerBuilder()
						.setUri(ResourceUris.fromResId(R.drawable.ic_whether_countdown_2))
						.setOldController(countdownImage2.getController())
						.setControllerListener(new BaseControllerListener<ImageInfo>() {
							@Override
							public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
																					@Nullable Animatable animatable) {
								secondAnimation = (AbstractAnimatedDrawable) animatable;
								if (secondAnimation == null) {
									return;
								}
								// Unlike the first callback, this one never starts the animation;
								// it only pauses it after 100 ms if it is running.
								countdownImage2.postDelayed(() -> pauseIfRunning(), 100);
							}

							private void pauseIfRunning() {
								if (secondAnimation.isRunning()) {
									secondAnimation.pause();
								}
							}
						})
						.setAutoPlayAnimations(false)
						.build();

    countdownImage2.setController(controller2);
    // Only one countdown image is visible at a time; showSecondImage() later swaps the alpha
    // values of the two images.
    countdownImage2.setAlpha(0);
  }

  /**
   * Click listeners are attached again here because handleChoice() removes them, and the first
   * countdown image is shown again in place of the second. The countdown starts only after the
   * slide-in finishes.
   */
  public void show() {
		AnimationSet animationSet =
				(AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startCountdown();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
    countdownImage1.setAlpha(1);
    countdownImage2.setAlpha(0);
    countdownLayout.setVisibility(VISIBLE);
    countdownLayout.startAnimation(animationSet);
  }

  private void hide() {
		AnimationSet animationSet =
				(AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
		//动画执行完毕后,View停留在动画结束时的位置上
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The slide-out uses fill-after, so the layout stays off screen; hiding it here
				// and stopping both drawables leaves it ready for the next show().
				stopCountdown();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

    countdownLayout.startAnimation(animationSet);
  }

  /**
   * If the first image has not loaded yet, nothing is scheduled, and the panel stays up until a
   * button is tapped.
   */
  private void startCountdown() {
  	if(firstAnimation == null) {
  		return ;
		}
    firstAnimation.start();
    // The second image is scheduled 200 ms before getDuration() runs out. For example, 3000 gives
    // a 2800 ms delay. A value of 200 or less schedules nothing.
    int timeOfFirst = firstAnimation.getDuration() - 200;
    if (timeOfFirst > 0) {
      showSecondTask = new ShowSecondRunnable();
      postDelayed(showSecondTask, timeOfFirst);
    }
  }

  private void stopCountdown() {
    countdownLayout.setVisibility(GONE);
    if(firstAnimation != null) {
			firstAnimation.stop();
		}
		if(secondAnimation != null) {
			secondAnimation.stop();
		}
  }

  /**
   * The alpha swap happens even when the second drawable is null, but then no dismissal is posted.
   * Otherwise, a drawable whose duration is 2000 ms dismisses the panel 2000 ms after the swap.
   */
  private void showSecondImage() {
    countdownImage2.setAlpha(1);
    countdownImage1.setAlpha(0);
		if (secondAnimation == null) {
			return;
		}
    secondAnimation.start();
    int timeOfSecond = secondAnimation.getDuration() ;
    if (timeOfSecond > 0) {
      dismissTask = new DismissRunnable();
      postDelayed(dismissTask, timeOfSecond);
    }
  }

  /**
   * Pausing, rather than stopping, freezes the current frame while the panel slides out;
   * stopCountdown() stops the drawables only after the slide-out ends.
   */
  private void stopAnimations() {
    if (firstAnimation != null) {
      firstAnimation.pause();
    }
    if (secondAnimation != null) {
      secondAnimation.pause();
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks from any other view id fall through without an answer, a sound or a hide.
    switch (v.getId()) {
      case R.id.whether_yes_img:
        handleChoice(true);
        SoundManager.getInstance().playSound(R.raw.grab);
        break;
      case R.id.whether_no_img:
        handleChoice(false);
        SoundManager.getInstance().playSound(R.raw.grab_not);
        break;
    }
  }

  /**
   * Removing the click listeners first means a second tap during the slide-out cannot report
   * another answer. Cancelling both tasks keeps a pending ShowSecondRunnable or DismissRunnable
   * from swapping images or calling hide() again after the choice.
   */
  private void handleChoice(boolean segue) {
  	stopAnimations();
    yesButton.setOnClickListener(null);
    noButton.setOnClickListener(null);
    removeCallbacks(dismissTask);
    removeCallbacks(showSecondTask);
    if (listener != null) {
      listener.onClick(segue);
    }
    hide();
  }

  public void setOnWhetherClickListener(OnWhetherClickListener l) {
    listener = l;
  }

  public interface OnWhetherClickListener {
    void onClick(boolean isSegue);
  }

  /**
   * This is the timeout path: it slides the panel out without calling the listener, so no answer
   * is reported.
   */
  private final class DismissRunnable implements Runnable {
    @Override
    public void run() {
      stopAnimations();
      hide();
    }
  }

  private final class ShowSecondRunnable implements Runnable {
    @Override
    public void run() {
      showSecondImage();
    }
  }
}
