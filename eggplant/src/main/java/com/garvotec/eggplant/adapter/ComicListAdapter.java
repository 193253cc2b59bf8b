/*
 * Lists works with a thumbnail, a title, a second line that shows either categories or the author,
 * and a third line chosen by the recommend value. setFollowPresenter wires the follow button on
 * each row to follow or unfollow through a FollowExtractPresenter, passing the item id and the row
 * position. The button's drawn state comes from isFollow in convert.
 */
package com.garvotec.eggplant.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.config.C;
import com.garvotec.eggplant.helper.CategoryHelper;
import com.garvotec.eggplant.helper.DateFormatHelper;
import com.garvotec.eggplant.helper.FollowIconHelper;
import com.garvotec.eggplant.helper.WaitHelper;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.garvotec.eggplant.presenter.extract.FollowExtractPresenter;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class ComicListAdapter extends BaseQuickAdapter<WorkEntity, BaseViewHolder> {

    /**
     * The one-argument constructor leaves this at 0, which selects the category line in convert.
     */
    private int displayType;
    private C.Recommend recommend;

    public ComicListAdapter(C.Recommend recommend) {
        super(R.layout.item_home, new ArrayList<>());
        this.recommend = recommend;
    }

    public ComicListAdapter(C.Recommend recommend, int displayType) {
        super(R.layout.item_home, new ArrayList<>());
        this.recommend = recommend;
        this.displayType = displayType;
    }

    public void setRecommend(C.Recommend recommend) {
        this.recommend = recommend;
    }

    public void setFollowPresenter(FollowExtractPresenter presenter) {
        // The cast requires mContext to be an Activity. Which presenter call runs depends on the
        // item's current isFollow: 1 selects unfollow, and anything else selects follow.
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                WaitHelper.show((Activity) mContext);
                WorkEntity item = mData.get(position);
                if (item.getIsFollow() == 1) presenter.unfollow(item.getId(), position);
                else presenter.follow(item.getId(), position);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkEntity item) {

        ImageView imageView  = helper.getView(R.id.imgThumb);
        PicLoad.loadCenterCrop(mContext, item.getThumb(), imageView);
        helper.setText(R.id.tvTitle, item.getTitle());

        // displayType -1 or 0 shows the category text, falling back to formatting the categories
        // list when the single category string is null. Any other value shows the author.
        if (displayType == -1 || displayType == 0) {
            if (item.getCategory() == null)
                CategoryHelper.showCategories((TextView) helper.getView(R.id.tvAuthor), item.getCategories());
            else helper.setText(R.id.tvAuthor, item.getCategory());
        } else helper.setText(R.id.tvAuthor, item.getAuthor());

        switch (recommend) {
            // MY has no break. It makes the follow button visible and then falls through to the
            // NEW and SEARCH case, so it also shows the update time.
            case MY:
                helper.setVisible(R.id.btnFollow, true);
            case NEW:
            case SEARCH:
                helper.setText(R.id.tvReadNum, "更新时间："
                        + DateFormatHelper.getInstance().formatDate(item.getUpdateDate()));
                break;
            case FINE:
            case MAIN:
            case OPTIMAL:
                helper.setText(R.id.tvReadNum, item.getNowChapter());
                break;
            case HOT:
                helper.setText(R.id.tvReadNum, "阅读量："
                        + item.getSum());
                break;
        }

        // The click is registered on every row, but only the MY case makes the button visible
        // here.
        helper.addOnClickListener(R.id.btnFollow);
        FollowIconHelper.showFollowState((TextView) helper.getView(R.id.btnFollow), item.getIsFollow() == 1, false);
    }

}
