package com.garvotec.eggplant.contract;

import com.garvotec.eggplant.model.entity.SearchAllEntity;
import com.garvotec.eggplant.model.entity.WorkEntity;

import java.util.List;

/**
 * The search screen: the hot comics as tags, and what a search found.
 */
public interface SearchContract {

    interface View {
        void showHotTags(List<WorkEntity> works);

        void showSearchResult(SearchAllEntity dto);
    }
}
