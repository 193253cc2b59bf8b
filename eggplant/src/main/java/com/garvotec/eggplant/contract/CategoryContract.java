package com.garvotec.eggplant.contract;

import com.garvotec.eggplant.model.entity.CategoryEntity;
import com.garvotec.eggplant.model.entity.WorkEntity;

import java.util.List;

/**
 * The categories screen (its tabs) and each category's page of comics.
 */
public interface CategoryContract {

    interface View {
        void onCategoriesLoaded(List<CategoryEntity> categories);
    }

    interface ListView {
        void showWorks(List<WorkEntity> works);
    }
}
