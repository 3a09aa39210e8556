/*
 * Builds one settings row View per call from a layout the caller supplies, filling shared child
 * views from the arguments and hiding those left empty. The constructor fixes the layout, the
 * parent and the inflater. createItemView then inflates a detached row, binds its widgets into an
 * ItemViews holder stored as the row's tag, and adds a click handler that reports the row's
 * SettingType to an OnItemClickListener. Callers can later fetch the holder through getTag to show
 * the right-side icons or button, which every new row starts with hidden.
 */
package tv.telnevia.lark.setting.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.view.SwitchButton;

/**
 * 设置页view_item的工厂
 */
public class SettingItemFactory {

    /**
     * Identifies which row was tapped; the factory passes it to the listener unchanged and does
     * not branch on it itself.
     */
    public enum SettingType {
        TypeBindAccount,
        TypeCleanCache,
        TypeFeedback,
        TypePrivacy,
        TypeAboutUs,
        TypeAddSingLead,
        TypeLogout,
        TypeQQ,
        TypeWechat,
        TypeMobile
    }

    /**
     * Layout inflated for every row; it must contain all the ids looked up in createItemView,
     * because each found view is used directly.
     */
    private int layoutRes;
    private ViewGroup parent;
    private LayoutInflater inflater;

    private Context context;

    public SettingItemFactory(final int layoutRes, final ViewGroup parent, final Context context) {
        this.layoutRes = layoutRes;
        this.context = context;
        this.parent = parent;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each visual argument switches one child on or off: resource ids above 0 show an image,
     * non-null non-empty strings show a text, and the three flags control the divider, the red dot
     * and the switch. For example imgRes 0, tv1String "Cache" and tv2String null give a row where
     * the title is visible and the icon and detail text are hidden.
     */
    public View createItemView(final SettingType type,
                               final OnItemClickListener listener,
                               final int imgRes,
                               final String tv1String,
                               final String tv2String,
                               final String tv3String,
                               final int darwable,
                               final boolean hasLine,
                               final boolean headTip,
                               final boolean hasSwiftButton) {
        // Passing parent with attachToRoot false lets the row take the parent's layout params,
        // while the caller still has to add it to a container.
        final View inflate = inflater.inflate(layoutRes, parent, false);
        final ItemViews items = new ItemViews();
        items.rootLayout = (RelativeLayout) inflate.findViewById(R.id.set_root_ly);
        items.icon = (ImageView) inflate.findViewById(R.id.set_imageview_img);
        items.titleText = (TextView) inflate.findViewById(R.id.set_textview_title);
        items.detailText = (TextView) inflate.findViewById(R.id.set_textview_detail);
        items.rightTitleText = (TextView) inflate.findViewById(R.id.set_textview_right_title);
        items.rightIcon1 = (ImageView) inflate.findViewById(R.id.set_imageview_right_1);
        items.rightIcon2 = (ImageView) inflate.findViewById(R.id.set_imageview_right_2);
        items.rightIcon3 = (ImageView) inflate.findViewById(R.id.set_imageview_right_3);
        items.arrowIcon = (ImageView) inflate.findViewById(R.id.set_imageview_right_arrow);
        items.actionButton = (Button) inflate.findViewById(R.id.set_btn_right);
        items.switchButton = (SwitchButton) inflate.findViewById(R.id.set_switch_btn);
        items.divider = inflate.findViewById(R.id.set_view_divider);

        // When hasLine is true the divider keeps whatever visibility the layout gives it.
        if (!hasLine) {
            items.divider.setVisibility(View.GONE);
        }

        if (imgRes > 0) {
            items.icon.setVisibility(View.VISIBLE);
            items.icon.setImageResource(imgRes);
        } else {
            items.icon.setVisibility(View.GONE);
        }
        if (tv1String != null && tv1String.length() > 0) {
            items.titleText.setVisibility(View.VISIBLE);
            items.titleText.setText(tv1String);
        } else {
            items.titleText.setVisibility(View.GONE);
        }
        if (tv2String != null && tv2String.length() > 0) {
            items.detailText.setVisibility(View.VISIBLE);
            items.detailText.setText(tv2String);
        } else {
            items.detailText.setVisibility(View.GONE);
        }

        if (tv3String != null && tv3String.length() > 0) {
            items.rightTitleText.setVisibility(View.VISIBLE);
            items.rightTitleText.setText(tv3String);
        } else {
            items.rightTitleText.setVisibility(View.GONE);
        }

        // darwable is the drawable id for the right arrow image; 0 or a negative value hides the
        // arrow.
        if (darwable > 0) {
            items.arrowIcon.setVisibility(View.VISIBLE);
            items.arrowIcon.setImageResource(darwable);
        } else {
            items.arrowIcon.setVisibility(View.GONE);
        }
        if (hasSwiftButton) {
            items.switchButton.setVisibility(View.VISIBLE);
        } else {
            items.switchButton.setVisibility(View.GONE);
        }

        // The right icons and the action button are hidden on every new row; only later changes
        // made through the tagged ItemViews can show them.
        items.rightIcon1.setVisibility(View.GONE);
        items.rightIcon2.setVisibility(View.GONE);
        items.rightIcon3.setVisibility(View.GONE);
        items.actionButton.setVisibility(View.GONE);

        // The tag holds the holder so callers can update this row's views later without repeating
        // findViewById.
        inflate.setTag(items);
        if (!headTip) {
            items.titleText.setCompoundDrawables(null, null, null, null);
        } else {
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // set to its minimum size first; the dot sits to the right of the title text.
            Drawable pic = items.titleText.getContext().getResources().getDrawable(R.drawable.red_point_shape);
            pic.setBounds(0, 0, pic.getMinimumWidth(), pic.getMinimumHeight());
            items.titleText.setCompoundDrawables(null, null, pic, null);
        }

        // A row without a listener gets no click handler and a fixed background color instead.
        if (listener != null) {
            inflate.setOnClickListener(new ItemClickHandler(type, listener));
        } else {
            items.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.color_99ffffff));
        }

        return inflate;
    }

    /**
     * Holder of one row's child views, filled once in createItemView and reachable through the
     * row's tag.
     */
    public static class ItemViews {
        public RelativeLayout rootLayout;
        public ImageView icon;
        public ImageView arrowIcon;
        public ImageView rightIcon1;
        public ImageView rightIcon2;
        public ImageView rightIcon3;
        public TextView titleText;
        public TextView detailText;
        public TextView rightTitleText;
        public Button actionButton;
        public SwitchButton switchButton;
        public View divider;
    }

    /**
     * One handler is made per row and keeps the SettingType that was passed to createItemView.
     */
    private final class ItemClickHandler implements View.OnClickListener {
        private SettingType item;
        private OnItemClickListener listener;

        ItemClickHandler(final SettingType item, final OnItemClickListener listener) {
            this.item = item;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SettingType type);
    }

}
