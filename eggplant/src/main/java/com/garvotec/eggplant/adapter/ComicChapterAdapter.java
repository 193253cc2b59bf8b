/*
 * Binds comic chapter entities into list rows in one of three looks. An ad row shows only the ad
 * image and label. A chapter row shows a cover thumbnail when showPaidState is set, and a plain
 * row omits it. Callers set defaultThumb, showPaidState and boughtInfo on the adapter, and convert
 * reads them for every row. isChapterBought decides whether a chapter with status 1 shows the paid
 * icon or the need-to-buy icon.
 */
package com.garvotec.eggplant.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.helper.DateFormatHelper;
import com.garvotec.eggplant.model.entity.AdEntity;
import com.garvotec.eggplant.model.entity.BoughtEntity;
import com.garvotec.eggplant.model.entity.ComicChapterEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class ComicChapterAdapter extends BaseQuickAdapter<ComicChapterEntity, BaseViewHolder> {

    /**
     * Fallback cover for chapters whose own thumb is empty; it is only read in the paid-state
     * layout.
     */
    public String defaultThumb;
    public boolean showPaidState = false;
    public BoughtEntity boughtInfo;

    public ComicChapterAdapter() {
        super(R.layout.item_comic_chapter, new ArrayList<>());
    }

    /**
     * 该章节是否已付费
     */
    private boolean isChapterBought(int chapterId) {
        if (boughtInfo == null) return false;

        // A VIP value above 1 counts every chapter as bought: 2 returns true, while 1 falls
        // through to the per-chapter list.
        if (boughtInfo.getIsVip() > 1)
            return true;

        for (Integer id : boughtInfo.getBought()) {
            // The subtraction unboxes the Integer, so ids are compared by value rather than by
            // reference.
            if (id - chapterId == 0)
                return true;
        }
        return false;
    }


    @Override
    protected void convert(BaseViewHolder holder, ComicChapterEntity entity) {
        ImageView imgAd = holder.getView(R.id.imgAd);
        View tvAd = holder.getView(R.id.tvAd);

        // 广告章节
        AdEntity adEntity = entity.getAdEntity();
        if (adEntity != null) {
            imgAd.setVisibility(View.VISIBLE);
            tvAd.setVisibility(View.VISIBLE);
            PicLoad.load(mContext, entity.getThumb(), imgAd);
            holder.addOnClickListener(R.id.imgAd);
            // Returning here skips every text and icon set below, so an ad row sets none of them.
            return;
        } else {
            // Both ad views are hidden on non-ad rows because a recycled view may have been an ad
            // row.
            tvAd.setVisibility(View.GONE);
            imgAd.setVisibility(View.GONE);
        }

        ImageView imgChapter = holder.getView(R.id.imgChapter);
        // 漫画详情-付费样式
        if (showPaidState) {
            imgChapter.setVisibility(View.VISIBLE);

            // 使用作品详情的封面作为默认首章
            String thumb;
            // The default cover is used only when it is non-empty and the chapter's thumb is
            // empty. A chapter with thumb "" and a set defaultThumb gets the default; otherwise
            // the chapter's own thumb is used, even if empty.
            if (!TextUtils.isEmpty(defaultThumb) && TextUtils.isEmpty(entity.getThumb())) {
                thumb = defaultThumb;
            } else {
                thumb = entity.getThumb();
            }
            PicLoad.load(mContext, thumb, imgChapter);
        } else {
            imgChapter.setVisibility(View.GONE);
        }

        boolean isBought = isChapterBought(entity.getChapterId());

        holder.setText(R.id.tvChapterName, entity.getTitle())
                .setText(R.id.tvChapterUpdateTime, DateFormatHelper.getInstance().formatDate(entity.getCreateDate()))
                .setText(R.id.tvViewNum, String.valueOf(entity.getSum()))

                // 漫画详情-付费样式
                .setVisible(R.id.imgPaid, entity.getStatus() == 1 && showPaidState && isBought)
                .setVisible(R.id.imgNeedBuy, entity.getStatus() == 1 && showPaidState && !isBought)

                // 阅读漫画-付费样式
                .setVisible(R.id.imgPaid2, entity.getStatus() == 1 && !showPaidState && isBought)
                .setVisible(R.id.imgNeedBuy2, entity.getStatus() == 1 && !showPaidState && !isBought)
        ;
    }
}
