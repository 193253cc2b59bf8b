/*
 * The reading-history screen's one callback, which receives the comics read.
 */
package com.garvotec.eggplant.contract;

import com.garvotec.eggplant.model.entity.WorkEntity;

import java.util.List;

public interface HistoryContract {

    interface View {
        void showHistory(List<WorkEntity> data);
    }
}
