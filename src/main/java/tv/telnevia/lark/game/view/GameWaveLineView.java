/*
 * Shows the singing player's round avatar over a gradient voice wave and fades the whole overlay
 * in and out. setUserInfo stores the player and loads the avatar; setVolume forwards levels to the
 * wave. Tapping the avatar posts an EventBus message carrying the player's numeric uid.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.game.model.GamingUserInfo;
import tv.telnevia.lark.view.VoiceLineView;

public class GameWaveLineView extends FrameLayout {
    private VoiceLineView voiceLineView;
    private ImageView avatarImg;

    /**
     * Read by the avatar click handler; while it is null, taps are ignored.
     */
    private GamingUserInfo userInfo;

    public GameWaveLineView(Context context) {
        this(context, null);
    }

    public GameWaveLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameWaveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_wave_line, this);
        voiceLineView = (VoiceLineView) view.findViewById(R.id.voice_line_view);
        avatarImg = (ImageView) view.findViewById(R.id.voice_line_avatar_img);

        avatarImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null) return;
                try {
                    // The uid is held as a string; a value that does not parse as an int is caught
                    // and printed, and no event is posted.
                    int uid = Integer.parseInt(userInfo.getUid());
                    // Posts code 188 with the uid on the default EventBus.
                    EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(188, uid));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Three colours for the wave's gradient.
        int colors[] = new int[3];
        colors[0] = Color.parseColor("#FF1989");
        colors[1] = Color.parseColor("#CA5EE0");
        colors[2] = Color.parseColor("#996EFE");

        voiceLineView.setGradationColor(colors);
    }

    /**
     * Clears any running fade, for example a hide in progress, then fades in over 500 ms and makes
     * the view visible at once.
     */
    public void showWithAnimation() {
        Logger.logVerbose("GameWaveLineView", "startWithAnimation");
        clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        startAnimation(alphaAnimation);
        setVisibility(View.VISIBLE);
    }

    public void hideWithAnimation() {
        Logger.logVerbose("GameWaveLineView", "exitWithAnimation");
        // Nothing happens unless the view is visible, so repeated calls do not restart the fade.
        if (getVisibility() != View.VISIBLE)
            return;
        clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // fillAfter keeps alpha at 0 until the end callback sets the view to GONE.
        alphaAnimation.setFillAfter(true);
        startAnimation(alphaAnimation);
    }

    /**
     * A null value clears the stored player but leaves the last loaded avatar on screen.
     */
    public void setUserInfo(GamingUserInfo userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            setAvatar(this.userInfo.getPhotoUrl());
        }
    }

    public void setAvatar(String avatarUrl) {
        if (avatarImg == null) return;
        // Loads the image cropped to a circle, with the white circle placeholder shown while
        // loading and on error.
        ImageLoader2.loadCircle(getContext(), avatarUrl, R.drawable.circle_place_holder_white, R.drawable.circle_place_holder_white, avatarImg);
    }

    public void setVolume(int volume) {
        if (voiceLineView == null) return;
        voiceLineView.setVolume(volume);
    }
}
