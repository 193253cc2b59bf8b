/*
 * Shows the reading history from the local database through SQLHelper, read on the calling thread
 * with no network request.
 */
package com.garvotec.eggplant.presenter;

import com.garvotec.eggplant.base.BasePresenter;
import com.garvotec.eggplant.contract.HistoryContract;
import com.garvotec.eggplant.helper.SQLHelper;

public class HistoryPresenter extends BasePresenter<HistoryContract.View> {

    public void loadHistory() {
        view.showHistory(SQLHelper.getInstance().getHistory());
    }
}
