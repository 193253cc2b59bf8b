package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garvotec.eggplant.R;
import com.garvotec.eggplant.helper.SuffixHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

/**
 * Title: ChooseImageAdapter
 */
public class ChooseImageAdapter extends BaseQuickAdapter<LocalMedia, com.chad.library.adapter.base.e> {

    public static final int TYPE_ADD = 10;
    public static final int TYPE_MEDIA = 12;
    private RequestOptions requestOptions = new RequestOptions()
            .centerCrop()
            .frame(1000 * 1000L)
            .placeholder(R.color.grey)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    private final int maxCount;

    public ChooseImageAdapter(int maxCoun) {
        super(R.layout.item_choose_image);
        maxCount = maxCoun;
    }

    @Override
    protected void a(com.chad.library.adapter.base.e helper, LocalMedia item) {
        int itemViewType = helper.getItemViewType();
        // The add tile hides the delete button and makes only the image clickable.
        if (itemViewType == TYPE_ADD) {
            helper.a(new int[]{R.id.image})
                    .c(R.id.image, R.mipmap.addimg_1x)
                    .d(R.id.btnDel, false);
        } else {
            // Rows are recycled, so btnDel visibility is set in both branches.
            helper.d(R.id.btnDel, true);
            helper.a(new int[]{R.id.btnDel});
            String url = item.j() && !SuffixHelper.a(item.f())
                    ? item.a()
                    : item.f();
            helper.d(R.id.imgPlayer, PictureMimeType.h(item.g())==2);

            com.bumptech.glide.Glide.with(x)
                    .load(url)
                    .apply(requestOptions)
                    .into((ImageView) helper.a(R.id.image));
        }
    }

    /**
     * While fewer than maxCount items are held, one extra row is reported for the add tile. For
     * example, maxCount 9 with 3 items gives 4 rows, and at 9 items no add tile remains.
     */
    @Override
    public int getItemCount() {
        if (d().size() < maxCount)
            return d().size() + 1;
        return super.getItemCount();
    }

    /**
     * Only the position right after the last item is TYPE_ADD. This must stay in step with
     * getItemCount above.
     */
    @Override
    public int getItemViewType(int position) {
        if (d().size() == position) {
            return TYPE_ADD;
        }
        return TYPE_MEDIA;
    }
}
