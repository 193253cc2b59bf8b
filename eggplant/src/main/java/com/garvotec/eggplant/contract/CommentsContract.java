/*
 * The callbacks a chapter's comments screen receives: the loaded comments and the position whose
 * praise succeeded.
 */
package com.garvotec.eggplant.contract;

import com.garvotec.eggplant.model.entity.CommentEntity;

import java.util.List;

/**
 * A chapter's comments and their praise.
 */
public interface CommentsContract {

    interface View {
        void showComments(List<CommentEntity> data);

        void onPraiseSuccess(int position);
    }
}
