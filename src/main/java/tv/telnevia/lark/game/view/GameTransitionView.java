/*
 * Hosts one transition card at a time between game rounds and switches among them by a transition
 * code. showTransition retires the current card and picks or builds the card for the code. Cards
 * that implement ITransitionView animate themselves through transitionIn and transitionOut; other
 * views are centred and bounced in by showView. Several cards are created lazily and reused across
 * calls, and one card instance serves two codes with different animation URIs. hideTransition and
 * clearTransition act on whichever card is current.
 */
package tv.telnevia.lark.game.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.AnimationUtils2;
import tv.telnevia.lark.common.sound.ResourceUris;
import tv.telnevia.lark.game.data.ITransitionView;
import tv.telnevia.lark.game.view.transition.TransCardBeEliminated;
import tv.telnevia.lark.game.view.transition.TransCardLastOne;
import tv.telnevia.lark.game.view.transition.TransCardMyChance;
import tv.telnevia.lark.game.view.transition.TransCardNextOne;
import tv.telnevia.lark.game.view.transition.TransCardOthersChance;
import tv.telnevia.lark.game.view.transition.TransCardSnatchFail;
import tv.telnevia.lark.game.view.transition.TransCardWebpAni;

public class GameTransitionView extends FrameLayout {

    /**
     * The card shown last; hideTransition and clearTransition act on it, and showTransition
     * retires it.
     */
    private View currentView;
    private View nextCard; //下一个

    /**
     * Shared by VIEW_SNATCH_SUCCESS and VIEW_ALL_FAIL; each use sets its own animation URI before
     * showing it.
     */
    private TransCardWebpAni webpAniCard;
    private TransCardBeEliminated beEliminatedCard;  //待淘汰
    private TransCardSnatchFail snatchFailCard;      //抢唱失败
    private TransCardOthersChance othersChanceCard;  //他人抢唱机会

    public GameTransitionView(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor and the three-argument one make the container fill its parent; the
     * one-argument constructor sets no layout params.
     */
    public GameTransitionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public GameTransitionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the card now shown, or null for an unknown code.
     */
    public View showTransition(int roundTransition){
        // The previous card is sent out first. If the new code maps to the same cached instance,
        // that card goes out and then straight back in.
        if (currentView != null && currentView instanceof ITransitionView) {
            ((ITransitionView) currentView).transitionOut();
        }

        switch (roundTransition) {
            case ITransitionView.VIEW_NEXT_SONG: //下一首
                currentView = getNextCard(getContext());
                break;
            case ITransitionView.VIEW_LAST_SONG: //最后一首
                // Built new on every call, so each use adds a further child to this container.
                currentView = new TransCardLastOne(getContext());
                break;
            case ITransitionView.VIEW_MY_CHANCE: //我抢唱的机会
                currentView = new TransCardMyChance(getContext());
                break;
            case ITransitionView.VIEW_BE_ROBBED: //他人抢唱机会
                currentView = getOthersChanceCard(getContext());
                break;
            case ITransitionView.VIEW_SNATCH_SUCCESS: //晋级成功
                TransCardWebpAni webpSuccess = getWebpAniCard(getContext());
                webpSuccess.setUri(ResourceUris.fromResId(R.drawable.ic_game_segue_success1));
                currentView = webpSuccess;
                break;
            case ITransitionView.VIEW_SNATCH_FAIL: //抢唱失败
                currentView = getSnatchFailCard(getContext());
                break;
            case ITransitionView.VIEW_OUT: //待淘汰
                currentView = getBeEliminatedCard(getContext());
                break;
            case ITransitionView.VIEW_ALL_FAIL: //全部失败
                TransCardWebpAni webpCardAni = getWebpAniCard(getContext());
                webpCardAni.setUri(ResourceUris.fromResId(R.drawable.ic_game_all_failed));
                currentView = webpCardAni;
                break;
            default:
                // The previous card has already been sent out, but currentView still points to it.
                return null;
        }

        // Cached cards already attached from an earlier call are not added a second time.
        if (currentView.getParent() == null) {
            addView(currentView);
        }

        if (currentView instanceof ITransitionView) {
            ((ITransitionView) currentView).transitionIn();
        } else {
            showView(currentView);
        }

        return currentView;
    }

    /**
     * ITransitionView cards handle their own exit. Any other card is hidden by a slide-out of the
     * whole container.
     */
    public void hideTransition() {
        if (currentView == null) return;

        if (currentView instanceof ITransitionView) {
            ((ITransitionView) currentView).transitionOut();
        } else {
            // Captured so the end callback hides the card that was current when hiding began, even
            // if currentView changes before the animation ends.
            View hiding = currentView;
            Animation animation = AnimationUtils2.createSlideOutToRight();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hiding.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setFillAfter(true);
            // The animation runs on this container, not on the card, and fillAfter holds its end
            // state.
            startAnimation(animation);
        }
    }

    /**
     * Detaches the current card and forgets it, so a later hideTransition does nothing.
     */
    public void clearTransition() {
        if (currentView != null) {
            if (currentView.getParent() != null) {
                ViewGroup parent = (ViewGroup)currentView.getParent();
                if (parent != null) parent.removeView(currentView);
            }
            currentView = null;
        }

        // Of the cached cards, only the be-eliminated one is dropped, so the next VIEW_OUT builds
        // a fresh card; the other caches are reused.
        if (beEliminatedCard != null) {
            beEliminatedCard = null;
        }
    }

    /**
     * Makes the view current, centres it at its wrap-content size, and bounces in the whole
     * container.
     */
    public void showView(View view) {
        this.currentView = view;
        if (this.currentView.getParent() == null) {
            addView(view);
        }
        this.currentView.setVisibility(View.VISIBLE);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        Animation animation = AnimationUtils2.createBounceInAnimation();
        startAnimation(animation);
    }

    /**
     * Lazy getters: each card is built once per container and returned on every later call.
     */
    private View getNextCard(Context context) {
        if (nextCard == null) {
            nextCard = new TransCardNextOne(context);
        }
        return nextCard;
    }

    private TransCardWebpAni getWebpAniCard(Context context) {
        if (webpAniCard == null) {
            webpAniCard = new TransCardWebpAni(context);
        }
        return webpAniCard;
    }

    private TransCardOthersChance getOthersChanceCard(Context context) {
        if (othersChanceCard == null) {
            othersChanceCard = new TransCardOthersChance(context);
        }
        return othersChanceCard;
    }

    private TransCardSnatchFail getSnatchFailCard(Context context) {
        if (snatchFailCard == null) {
            snatchFailCard = new TransCardSnatchFail(context);
        }
        return snatchFailCard;
    }

    private TransCardBeEliminated getBeEliminatedCard(Context context) {
        if (beEliminatedCard == null) {
            beEliminatedCard = new TransCardBeEliminated(context);
        }
        return beEliminatedCard;
    }
}
