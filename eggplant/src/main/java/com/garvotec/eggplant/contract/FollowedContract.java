package com.garvotec.eggplant.contract;

import com.garvotec.eggplant.model.entity.WorkEntity;

import java.util.List;

/**
 * The list of the comics the user follows.
 */
public interface FollowedContract {

    interface View {
        void showWorks(List<WorkEntity> data);

        void onFollowIdsLoaded(List<Integer> ids);

        void removeItem(int workId, int position, int curFollowType);
    }
}
