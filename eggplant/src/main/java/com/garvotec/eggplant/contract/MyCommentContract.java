package com.garvotec.eggplant.contract;

import com.garvotec.eggplant.base.BaseRefreshPresenter;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;

/**
 * The signed-in user's own comments, on comics (type 11) or on posts (type 12).
 */
public interface MyCommentContract {

    interface View extends BaseRefreshPresenter.PageView<CircleMsgEntity.CommentBean> {
        int getType();

        void removeComment(int cId, int position);
    }
}
