/*
 * Builds one settings row per createView call by inflating the same layout, then shows or hides
 * each part according to the arguments. A ViewHolder holding every looked-up child is stored as
 * the row's tag, so callers can later change parts that start hidden. When a callback is given, an
 * ItemClickHandler reports the row's position on click. Otherwise the row gets a white background
 * and no click listener.
 */
package tv.telnevia.lark.user.view;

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
 * 个人中心和设置的Item工厂类
 */
public class SettingItemFactory {

    /**
     * The layout must contain every id that createView looks up, because each found view is used
     * without a null check.
     */
    private int layoutId;
    private Context context;

    private LayoutInflater inflater;
    private ViewGroup parent;

    public SettingItemFactory(int layout, ViewGroup group, Context context) {
        this.layoutId = layout;
        this.context = context;
        this.parent = group;

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 创建Item
     *
     * @param position  在列表的位置
     * @param callback  点击事件的回调接口
     * @param image     左边的图片
     * @param title     左边的Title
     * @param detail    左边的的内容
     * @param rightTitle 右边的Title
     * @param arrow     右边的箭头
     * @param showDivider 是否要显示分割线
     * @param showRedPoint 是否要显示红点
     * @param showSwitch 是否要显示开关按钮
     */
    public View createView(int position, ItemClickCallback callback, int image, String title,
                           String detail, String rightTitle, int arrow, boolean showDivider, boolean showRedPoint, boolean showSwitch) {
        // Passing parent with attachToRoot false lets the root take its layout params from parent
        // without being added to it, so the caller must add the returned view.
        View view = inflater.inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.root = view.findViewById(R.id.set_root_ly);
        holder.image = view.findViewById(R.id.set_imageview_img);
        holder.title = view.findViewById(R.id.set_textview_title);
        holder.detail = view.findViewById(R.id.set_textview_detail);
        holder.rightTitle = view.findViewById(R.id.set_textview_right_title);
        holder.rightImage1 = view.findViewById(R.id.set_imageview_right_1);
        holder.rightImage2 = view.findViewById(R.id.set_imageview_right_2);
        holder.rightImage3 = view.findViewById(R.id.set_imageview_right_3);
        holder.arrow = view.findViewById(R.id.set_imageview_right_arrow);
        holder.rightButton = view.findViewById(R.id.set_btn_right);
        holder.switchButton = view.findViewById(R.id.set_switch_btn);
        holder.divider = view.findViewById(R.id.set_view_divider);
        // The divider is only ever hidden here, so with showDivider true it keeps whatever
        // visibility the layout gives it.
        if (!showDivider) {
            holder.divider.setVisibility(View.GONE);
        }

        // Any id of 0 or below means no image; passing 0, for example, hides the left image.
        if (image > 0) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Null and empty strings both hide the text view, so "" gives GONE rather than a blank
        // line.
        if (title != null && title.length() > 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        if (detail != null && detail.length() > 0) {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(detail);
        } else {
            holder.detail.setVisibility(View.GONE);
        }

        if (rightTitle != null && rightTitle.length() > 0) {
            holder.rightTitle.setVisibility(View.VISIBLE);
            holder.rightTitle.setText(rightTitle);
        } else {
            holder.rightTitle.setVisibility(View.GONE);
        }

        if (arrow > 0) {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.arrow.setImageResource(arrow);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }

        // Only visibility is set here; the caller controls the switch's checked state through the
        // holder.
        if(showSwitch){
            holder.switchButton.setVisibility(View.VISIBLE);
        } else {
            holder.switchButton.setVisibility(View.GONE);
        }

        // These four views start hidden on every row, and a caller can show them through the
        // ViewHolder in the tag.
        holder.rightImage1.setVisibility(View.GONE);
        holder.rightImage2.setVisibility(View.GONE);
        holder.rightImage3.setVisibility(View.GONE);
        holder.rightButton.setVisibility(View.GONE);

        view.setTag(holder);

        // setCompoundDrawables uses the drawable's own bounds, so setBounds gives the red dot its
        // minimum width and height before it is placed to the right of the title.
        if(!showRedPoint){
            holder.title.setCompoundDrawables(null,null,null,null);
        } else {
            Drawable drawable = holder.title.getContext().getResources().getDrawable(R.drawable.red_point_shape);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.title.setCompoundDrawables(null,null,drawable,null);
        }

        if (callback != null) {
            view.setOnClickListener(new ItemClickHandler(position, callback));
        } else {
            holder.root.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }


        return view;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder {
        public RelativeLayout root;
        public ImageView image;
        public ImageView rightImage1;
        public ImageView rightImage2;
        public ImageView rightImage3;
        public ImageView arrow;
        public TextView title;
        public TextView detail;
        public TextView rightTitle;

        public Button rightButton;
        public SwitchButton switchButton;
        public View divider;
    }

    /**
     * 点击事件
     */
    private final class ItemClickHandler implements View.OnClickListener {
        /**
         * Fixed at creation, so clicks report the position passed to createView even if the row
         * later moves within its parent.
         */
        private int position;
        private ItemClickCallback callback;

        public ItemClickHandler(int position, ItemClickCallback callback) {
            this.position = position;
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onItemClick(position);
            }
        }
    }

    /**
     * 点击事件回调接口
     */
    public interface ItemClickCallback {
        /**
         * 选项被点击的回调接口
         *
         * @param position 点击选项在列表中的位置
         */
        public void onItemClick(int position);
    }
}
