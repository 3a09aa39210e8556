/*
 * Hosts a replaceable top bar inside an inflated container. setMode or setCustomView puts a view
 * into the container, and setMode first removes the view that was there. Modes 1 and 3 inflate a
 * default layout with a back button, title, right button and action title, bind those children and
 * reset them. Mode 3 then shows a back button that calls the host activity's onBackPressed, and
 * mode 5 only makes the bar visible. The button and title setters use the bound default-layout
 * views, so a mode that inflates it must be set before they are called.
 */
package tv.telnevia.lark.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.util.ViewUtils;
import tv.telnevia.lark.common.BaseCompatActivity;

public class TopBarView extends LinearLayout implements View.OnClickListener {

    public interface OnTopBarItemClickListener {
        void onItemClick(View v);
    }

    private final String tag = TopBarView.class.getSimpleName();
    private ViewGroup rootView;
    private TextView titleView;
    private TextView actionTitleView;
    private View customView;
    private ViewGroup barContainer;
    private OnTopBarItemClickListener listener;
    private ImageButton backButton;
    private ImageButton rightButton;
    private View divider;

    public TopBarView(Context context) {
        super(context);

        initViews();
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public void setOnTopBarItemClickListener(OnTopBarItemClickListener l) {
        listener = l;
    }

    public void setMode(int mode) {
        // Drops the view added by the previous setMode or setCustomView before anything new is
        // inflated.
        if (customView != null) {
            barContainer.removeView(customView);
        }
        switch (mode) {
            case 1:
                inflateDefaultLayout();
                this.setVisibility(View.VISIBLE);
                break;
            // Mode 5 leaves the container empty and only shows the bar.
            case 5:
                this.setVisibility(View.VISIBLE);
                break;
            case 3:
                inflateDefaultLayout();
                setupBackButton();
                this.setVisibility(View.VISIBLE);
                break;
            // Any other mode only removes the old view.
            default:
                break;
        }
    }

    private void setupBackButton() {
        // The cast requires the title to sit in a RelativeLayout; its left margin is cleared so
        // the title follows the back button.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.leftMargin = 0;
        // Clicking back requires the context to be a BaseCompatActivity, or the cast throws.
        setBackIcon(R.drawable.back_icon_state, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseCompatActivity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * Unlike setMode, this does not remove a view that is already present, and the bound buttons
     * and title keep pointing at the default layout if one was inflated.
     */
    public void setCustomView(View customView) {
        this.customView = customView;

        barContainer.addView(customView);
    }

    private void inflateDefaultLayout() {
        // Inflated with a null parent and added to the container afterwards.
        customView = inflate(getContext(), R.layout.top_bar_default_layout, null);
        divider = ViewUtils.findView(customView, R.id.top_bar_divide);
        barContainer.addView(customView);
        // bindViews must run before reset, because reset uses the bound views.
        bindViews();
        reset();
    }

    /**
     * Clears the title and hides the back button, the right button and the action title.
     */
    public void reset() {
        setTitle(null);
        setRightButton(0, null);
        setBackIcon(0, null);
        actionTitleView.setVisibility(View.GONE);
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public void setBackIcon(int id, OnClickListener backClick) {
        // Resource id 0 hides the button; the listener is set only when the button is shown.
        if (id != 0) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(id);
            backButton.setOnClickListener(backClick);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the back button with whatever image it already has.
     */
    public void setBackButton(OnClickListener backClick) {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(backClick);
    }

    public void setRightButton(int id, OnClickListener clickListener) {
        if (id != 0) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(id);
            rightButton.setOnClickListener(clickListener);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getRightBtn() {
        return rightButton;
    }

    /**
     * sets the action button's visibility.
     */
    public void setActionButtonVisibility(boolean visible) {
        if (visible) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * sets the action button's enabled state; a disabled button also loses its image.
     */
    public void setActionButtonEnabled(boolean enabled) {
        // Disabling also clears the image, and enabling does not restore it; setRightButton sets
        // an image again.
        if (!enabled) {
            rightButton.setImageDrawable(null);
        }
        rightButton.setEnabled(enabled);
        rightButton.setClickable(enabled);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Also clears any click listener set on the title.
        titleView.setOnClickListener(null);
    }

    public void setActionTitleVisible(boolean isVisible) {
        actionTitleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child gets the same full bounds, in this bar's own coordinates, so children
        // overlap instead of following LinearLayout's orientation.
        for (int i = 0; i < getChildCount(); i++) {
            // For example, a bar laid out from l=0 to r=1080 and t=0 to b=150 gives each child the
            // bounds 0, 0, 1080, 150.
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    private void initViews() {
        // Inflates top_bar_view into this bar, so rootView and barContainer are its descendants.
        LayoutInflater.from(getContext()).inflate(R.layout.top_bar_view, this);
        rootView = (ViewGroup) findViewById(R.id.topbar_root_view);
        barContainer = (ViewGroup) findViewById(R.id.topbar_view);
    }

    public void setPaddingTop(int top) {
        // Replaces all of the root's padding, leaving only the top.
        rootView.setPadding(0, top, 0, 0);
    }

    protected void bindViews() {
        // These lookups search the current customView; within this class, bindViews is called only
        // from inflateDefaultLayout.
        backButton = (ImageButton) customView.findViewById(R.id.left_btn);
        rightButton = (ImageButton) customView.findViewById(R.id.right_btn);
        titleView = (TextView) customView.findViewById(R.id.title);
        actionTitleView = (TextView) customView.findViewById(R.id.action_title);
    }

    public View getCustomView() {
        return customView;
    }

    @Override
    public void onClick(View v) {
        // Ignored when no listener is set.
        if (listener != null) {
            listener.onItemClick(v);
        }
    }
}
