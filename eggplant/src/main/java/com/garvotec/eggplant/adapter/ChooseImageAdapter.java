/*
 * Shows picked media thumbnails followed by a trailing add tile while fewer than maxCount items
 * are chosen. getItemCount and getItemViewType together reserve the position just past the data
 * for TYPE_ADD. convert binds that tile as a clickable add image with the delete button hidden,
 * and binds every other position as removable media.
 */
package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garvotec.eggplant.R;
import com.garvotec.eggplant.helper.SuffixHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

/**
 * Title: ChooseImageAdapter
 */
public class ChooseImageAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    public static final int TYPE_ADD = 10;
    public static final int TYPE_MEDIA = 12;
    /**
     * Shared by every row: it center-crops, shows a grey placeholder, caches all variants on disk,
     * and for videos takes the frame at 1,000,000 microseconds, one second in.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .centerCrop()
            .frame(1000 * 1000L)
            .placeholder(R.color.grey)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    private final int maxCount;

    public ChooseImageAdapter(int maxCount) {
        super(R.layout.item_choose_image);
        this.maxCount = maxCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalMedia item) {
        int itemViewType = helper.getItemViewType();
        if (itemViewType == TYPE_ADD) {
            helper.addOnClickListener(R.id.image)
                    .setImageResource(R.id.image, R.mipmap.addimg_1x)
                    .setVisible(R.id.btnDel, false);
        } else {
            helper.setVisible(R.id.btnDel, true);
            helper.addOnClickListener(R.id.btnDel);
            // Uses the compressed file when one exists, except for GIFs, which keep their original
            // path.
            String url = item.isCompressed() && !SuffixHelper.isGif(item.getPath())
                    ? item.getCompressPath()
                    : item.getPath();
            helper.setVisible(R.id.imgPlayer, PictureMimeType.isPictureType(item.getPictureType()) == PictureMimeType.TYPE_VIDEO);

            com.bumptech.glide.Glide.with(mContext)
                    .load(url)
                    .apply(requestOptions)
                    .into((ImageView) helper.getView(R.id.image));
        }
    }

    @Override
    public int getItemCount() {
        // With maxCount 9 and 3 items this returns 4, and position 3 becomes the add tile. Once 9
        // are chosen the base count is used and the tile disappears.
        if (getData().size() < maxCount)
            return getData().size() + 1;
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getData().size() == position) {
            return TYPE_ADD;
        }
        return TYPE_MEDIA;
    }
}
