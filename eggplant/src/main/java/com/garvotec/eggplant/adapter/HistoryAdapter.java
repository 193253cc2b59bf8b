/*
 * Binds reading-history works into rows with cover, title, last-read label and category tag. The
 * caller flips editMode and rebinds rows. convert then animates itemLayout out to slideOffset,
 * revealing the checkbox, or back to zero when edit mode is off. The checked state comes from each
 * entity, not from the adapter.
 */
package com.garvotec.eggplant.adapter;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.helper.CategoryHelper;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.garvotec.eggplant.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * Reading history row. While editMode is set, every bound row is slid sideways.
 */
public class HistoryAdapter extends BaseQuickAdapter<WorkEntity, BaseViewHolder> {

    /**
     * 弹出编辑框
     */
    public boolean editMode = false;

    /**
     * 64 dp is converted to pixels once, when the adapter is built, so the slide follows screen
     * density; at density 3.0 it is 192 px.
     */
    private float slideOffset = ScreenUtils.dp2pxFloat(App.getContext(), 64.0F);


    public HistoryAdapter() {
        super(R.layout.item_history, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder holder, WorkEntity entity) {
        // 隐藏「关注」
        holder.setVisible(R.id.btnFollow, false);

        ImageView imgThumb = holder.getView(R.id.imgThumb);
        PicLoad.loadCenterCrop(mContext, entity.getThumb(), imgThumb);

        holder.setText(R.id.tvTitle, entity.getTitle())
                .setText(R.id.tvReadNum, "阅读至：" + entity.getSubTitle());
        CategoryHelper.showCategory(holder.getView(R.id.tvTag), entity.getCategory());

        View itemLayout = holder.getView(R.id.itemLayout);

        if (editMode) {
            // The checkbox is only updated in edit mode; outside it the radio keeps whatever state
            // the view last had.
            holder.setChecked(R.id.radio, entity.isChecked());

            // has been animated
            // An exact float match leaves an already slid row alone on rebind. A row stopped
            // partway animates on from its current offset.
            if (itemLayout.getTranslationX() == slideOffset) {
                return;
            }
            // Animates from the current translation to slideOffset over 300 ms, slowing toward the
            // end.
            ObjectAnimator animator = ObjectAnimator.ofFloat(itemLayout, View.TRANSLATION_X, slideOffset);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(300)
                    .start();

        } else {
            // recover slided item
            if (itemLayout.getTranslationX() > 0) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(itemLayout, View.TRANSLATION_X, 0);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(300)
                        .start();

            }
        }
    }
}
