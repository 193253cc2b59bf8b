/*
 * Sets isFollow to 1 on every adapter item whose id appears in followList, then refreshes the
 * whole list once; other items keep their current flag.
 */
package com.garvotec.eggplant.helper;

import com.garvotec.eggplant.model.entity.WorkEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class UpdateFollowsHelper {

    public static void markFollowed(BaseQuickAdapter<WorkEntity, BaseViewHolder> adapter,
                                    List<Integer> followList) {
        for (WorkEntity item : adapter.getData()) {
            for (Integer i : followList) {
                if (i == item.getId()) {
                    item.setIsFollow(1);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
