package com.garvotec.eggplant.contract;

import com.garvotec.eggplant.base.BaseRefreshPresenter;
import com.garvotec.eggplant.model.entity.SearchAllEntity;
import com.garvotec.eggplant.model.entity.WorkEntity;

import java.util.List;

/**
 * The search screen: the hot comics as tags, and what a search found; and all the comics found,
 * page by page.
 */
public interface SearchContract {

    interface View {
        void showHotTags(List<WorkEntity> works);

        void showSearchResult(SearchAllEntity dto);
    }

    interface ComicsView extends BaseRefreshPresenter.PageView<WorkEntity> {
        String getKeyword();
    }
}
