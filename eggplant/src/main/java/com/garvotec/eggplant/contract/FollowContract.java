/*
 * Follow and unfollow requests by comic id. They carry the list position so the view can update
 * that row.
 */
package com.garvotec.eggplant.contract;

/**
 * Following and unfollowing a comic.
 */
public interface FollowContract {

    interface View {
        void onFollowStateChanged(int workId, int position, boolean followed);
    }

    interface Presenter {
        void follow(int workId, int position);

        interface Unfollow {
            void unfollow(int workId, int position);
        }
    }
}
