/*
 * Shows a list of special types, each row loading only the item's icon into one image view, with a
 * translucent colour while it loads.
 */
package tv.telnevia.lark.game.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.game.model.SpecialTypeBean;

public class SpecialTypeAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSpecialItem(helper, (SpecialTypeBean) item);
    }

    public SpecialTypeAdapter(@Nullable List data) {
        super(R.layout.item_special, data);
    }

    protected void bindSpecialItem(BaseViewHolder helper, SpecialTypeBean item) {
        ImageView rootImg = helper.getView(R.id.item_special_img);

        // The same colour resource serves as both the placeholder and the image shown when loading
        // fails.
        ImageLoader2.load(rootImg.getContext(), item.getIcon(), R.color.color_4dffffff, R.color.color_4dffffff, rootImg);
    }
}
