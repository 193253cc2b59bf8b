/*
 * Binds home page items of several styles into one list. Type 0 is a category header with an icon.
 * Types 1, 2, 3 and 30 are work cards that share one binder and differ in which fields they fill,
 * and type 4 is a single picture. For type 1, convert walks back to the nearest header to find the
 * item's place within its category. The first three items there get medal icons.
 */
package com.garvotec.eggplant.adapter;

import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.model.entity.HomeMultipleItem;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class HomeItemAdapter extends BaseMultiItemQuickAdapter<HomeMultipleItem, BaseViewHolder> {

    public HomeItemAdapter() {
        super(new ArrayList<>());
        // Each view type maps to one layout. Type 30 shares type 3's binding but uses the padded
        // layout.
        addItemType(0, R.layout.layout_index_recommend);
        addItemType(1, R.layout.item_home_1);
        addItemType(2, R.layout.item_home_2);
        addItemType(3, R.layout.item_home_3);
        addItemType(30, R.layout.item_home_3_have_padding);
        addItemType(4, R.layout.item_home_4);
    }

    /**
     * 向上遍历，返回第一个 style 为 0 的分类头位置，找不到时返回 position
     */
    private int findCategoryHeaderIndex(int position) {
        // Scans from the item just above position down to index 0; position itself is never
        // tested. With headers at 0 and 3, position 5 returns 3. With no header above, it returns
        // position itself, so the offset computed from it becomes 0.
        for (int i = position - 1; i > -1; i--) {
            HomeMultipleItem item = getData().get(i);

            if (item.getStyle() == 0)
                return i;
        }
        return position;
    }


    @Override
    protected void convert(BaseViewHolder holder, HomeMultipleItem item) {
        // Branches on the view type, which was chosen when the row was created.
        switch (holder.getItemViewType()) {
            // 首页 - 「热门」
            case 0: {
                holder.setText(R.id.title, item.getCategory());
                ImageView imgIcon = holder.getView(R.id.icon);
                PicLoad.loadCenterCrop(mContext, item.getIcon(), imgIcon);
            }
            break;

            // 「人气榜」
            case 1:
            case 2:
            case 3:
            case 30:
            {
                ImageView img = holder.getView(R.id.imgThumb);
                PicLoad.loadCenterCrop(mContext, item.getThumb(), img);

                holder.setText(R.id.tvTitle, item.getTitle());

                // Types 1 and 2 fill desc; 2, 3 and 30 fill the "关注" count; only 3 and 30 fill the
                // category tag.
                if (holder.getItemViewType() != 3 &&
                        holder.getItemViewType() != 30) {
                    holder.setText(R.id.desc, item.getDesc());
                }

                if (holder.getItemViewType() == 3 ||
                        holder.getItemViewType() == 2 ||
                        holder.getItemViewType() == 30) {
                    holder.setText(R.id.tvSum, item.getCollect() + "关注");
                }

                if (holder.getItemViewType() == 3 ||
                        holder.getItemViewType() == 30) {
                    holder.setText(R.id.tvTag, item.getCategoriesToString());
                }

                if (holder.getItemViewType() == 1) {
                    // Subtracting one turns the layout position into a data index, which treats
                    // exactly one row as sitting before the data. Layout position 5 gives realPos
                    // 4. With a header at data index 1, catPos is 3, which earns the third-place
                    // icon.
                    int realPos = holder.getLayoutPosition() - 1;
                    // position from category header
                    int catPos = realPos - findCategoryHeaderIndex(realPos);

                    int rank = -1;
                    // Offsets 1, 2 and 3 after the header map to ranks 0, 1 and 2. Any other
                    // offset, including 0 when no header was found, leaves rank at -1 and reaches
                    // the default branch.
                    if (catPos == 1) {
                        rank = 0;
                    } else if (catPos == 2) {
                        rank = 1;
                    } else if (catPos == 3) {
                        rank = 2;
                    }

                    int levelIcon = -1;
                    switch (rank) {
                        case 0:
                            levelIcon = R.mipmap.ico_first;
                            break;
                        case 1:
                            levelIcon = R.mipmap.ico_second;
                            break;
                        case 2:
                            levelIcon = R.mipmap.ico_third;
                            break;
                        default:
                            // Rows past the top three clear imgLevel, which a recycled row may
                            // still show, and return.
                            holder.setImageResource(R.id.imgLevel, 0);
                            return;
                    }
                    holder.setImageResource(R.id.imgLevel, levelIcon);
                }
            }
            break;

            // 四格
            case 4: {
                ImageView imgItem4 = holder.getView(R.id.pic);
                // The four-panel picture comes from getPic_url and loads without centre cropping,
                // unlike the other types.
                PicLoad.load(mContext, item.getPic_url(), imgItem4);
            }
            break;
        }
    }
}
