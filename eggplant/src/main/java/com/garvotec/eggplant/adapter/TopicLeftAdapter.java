/*
 * Binds topic categories into a list where the selected entry is marked by text colour, background
 * colour and a side line. Selection is read from each entity's isSelected. To move the highlight,
 * the caller changes the entities and refreshes the affected rows.
 */
package com.garvotec.eggplant.adapter;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.model.entity.TopicEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TopicLeftAdapter extends BaseQuickAdapter<TopicEntity, BaseViewHolder> {

    @ColorInt
    private int selectedTextColor = ContextCompat.getColor(App.getContext(), R.color.yellow);
    @ColorInt
    private int textColor = ContextCompat.getColor(App.getContext(), R.color.grey);

    @ColorInt
    private int selectedBgColor = ContextCompat.getColor(App.getContext(), R.color.white);
    @ColorInt
    private int bgColor = ContextCompat.getColor(App.getContext(), R.color.design_background_2);

    public TopicLeftAdapter() {
        super(R.layout.item_topic_left);
    }

    @Override
    protected void convert(BaseViewHolder holder, TopicEntity entity) {
        // Each selection-dependent view is set for both the selected and unselected cases, so a
        // recycled row drops any earlier highlight.
        holder.setText(R.id.text, entity.getCategoryTitle())
                .setVisible(R.id.vLine, entity.isSelected())
                .setBackgroundColor(R.id.layoutItem, entity.isSelected() ? selectedBgColor : bgColor)
                .setTextColor(R.id.text, entity.isSelected() ? selectedTextColor : textColor);


    }
}
