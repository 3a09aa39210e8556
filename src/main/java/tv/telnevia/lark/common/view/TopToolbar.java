/*
 * Extends the support Toolbar with a custom layout that holds left, middle and right text views,
 * with setters for their text, colour, drawable and click listener. By default the left view calls
 * the host activity's onBackPressed, and the toolbar background is white.
 * setLeftTitleClickListener replaces that default handler. Setting text on any of the three views
 * also makes that view visible.
 */
package tv.telnevia.lark.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseCompatActivity;

public class TopToolbar extends Toolbar {

    private View rootView;
    private TextView leftTitleView;
    private TextView middleTitleView;
    private TextView rightTitleView;

    public TopToolbar(Context context) {
        this(context, null);
    }

    public TopToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_top_toolbar, this);
        rootView = findViewById(R.id.ly_toolbar_root);
        leftTitleView = (TextView) findViewById(R.id.txt_left_title);
        middleTitleView = (TextView) findViewById(R.id.txt_main_title);
        rightTitleView = (TextView)findViewById(R.id.txt_right_title);
        // At click time the context must be a BaseCompatActivity, or the cast in onBackClick
        // throws.
        leftTitleView.setOnClickListener(v -> onBackClick(v));
        setBackgroundResource(android.R.color.white);
    }

    private void onBackClick(View v) {
        ((BaseCompatActivity) getContext()).onBackPressed();
    }

    public void setMiddleTitle(String title) {
        // Sets the toolbar's built-in title to a single space, so it shows no visible text next to
        // the middle view.
        setTitle(" ");
        middleTitleView.setVisibility(View.VISIBLE);
        middleTitleView.setText(title);
    }

    public TextView getMiddleTitle(){
        return middleTitleView;
    }

    public void setMiddleTitleColor(@ColorInt int color) {
        middleTitleView.setTextColor(color);
    }

    public void setLeftTitleText(String title) {
        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setText(title);
    }

    public void setLeftTitleColor(@ColorInt int color) {
        leftTitleView.setTextColor(color);
    }

    public void setLeftTitleDrawable(@DrawableRes int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        // Returns without change if the resource gives no drawable.
        if (drawable == null) return;
        // setCompoundDrawables uses the bounds as given, so they are set to the drawable's minimum
        // size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftTitleView.setCompoundDrawables(drawable, null, null, null);
    }

    public void setLeftTitleClickListener(OnClickListener listener) {
        // Replaces the default back handler installed in initView.
        leftTitleView.setOnClickListener(listener);
    }


    public void setRightTitleText(String title) {
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText(title);
    }

    public void setRightTitleColor(@ColorInt int color) {
        rightTitleView.setTextColor(color);
    }

    public void setRightTitleDrawable(@DrawableRes int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if (drawable == null) return;
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Places the drawable at the right end of the text.
        rightTitleView.setCompoundDrawables(null, null, drawable, null);
    }

    public void setRightTitleClickListener(OnClickListener listener) {
        rightTitleView.setOnClickListener(listener);
    }
}
