/*
 * Binds the game's seat row from GamingUserInfo items, showing each player's round avatar, ready
 * state and sex icon. A ready player (ready == 1) loses the dim mask and gets a rotating aperture
 * ring, and any other value leaves the mask showing and the ring hidden. The ring's rotation is
 * built fresh by startRotateAnimation on each bind.
 */
package tv.telnevia.lark.game.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.game.model.GamingUserInfo;

public class GameSeatAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSeatItem(helper, (GamingUserInfo) item);
    }

    public GameSeatAdapter(@Nullable List data) {
        super(R.layout.item_seat, data);
    }

    protected void bindSeatItem(BaseViewHolder helper, GamingUserInfo item) {
        ImageView headImg = helper.getView(R.id.seat_avatar_iv);
        View maskView = helper.getView(R.id.seat_unready_view);
        ImageView sexImg = helper.getView(R.id.seat_sex_iv);
        ImageView apertureImg = helper.getView(R.id.seat_avatar_aperture);
        // Cleared first so a recycled holder does not keep rotating the ring it had for the seat
        // it showed before.
        apertureImg.clearAnimation();

        ImageLoader2.loadCircle(headImg.getContext(), item.getPhotoUrl(), R.drawable.circle_place_holder, R.drawable.circle_place_holder, headImg);

        if (item.getReady() == 1) {//准备好了
            maskView.setVisibility(View.GONE);
            apertureImg.setVisibility(View.VISIBLE);
            startRotateAnimation(apertureImg);
        } else {
            maskView.setVisibility(View.VISIBLE);
            apertureImg.setVisibility(View.INVISIBLE);
        }

        // Made visible again because the default case hides it, and a reused holder may still be
        // hidden from an earlier seat.
        sexImg.setVisibility(View.VISIBLE);
        switch (item.getSex()) {
            case 1:
                sexImg.setImageResource(R.drawable.ic_sex_boy);
                break;
            case 2:
                sexImg.setImageResource(R.drawable.ic_sex_girl);
                break;
            default:
                sexImg.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Three rotations about the view's centre, timed one after another through start offsets: 0 to
     * 120 degrees from 0 to 300 ms, 120 to -60 from 300 to 800 ms, and -60 back to 0 from 800 to
     * 1100 ms. Each call builds new animation objects and plays them once.
     */
    private void startRotateAnimation(View view) {
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        RotateAnimation r1 = new RotateAnimation(0, 120, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r1.setDuration(300);
        r1.setInterpolator(linearInterpolator);
        RotateAnimation r2 = new RotateAnimation(120, -60, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation r3 = new RotateAnimation(-60, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r2.setDuration(500);
        r2.setStartOffset(300);
        r2.setInterpolator(linearInterpolator);
        r3.setDuration(300);
        r3.setStartOffset(800);
        r3.setInterpolator(linearInterpolator);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(r1);
        animationSet.addAnimation(r2);
        animationSet.addAnimation(r3);
        view.startAnimation(animationSet);
    }
}
