/*
 * Binds message rows with a layout chosen once by viewType. A value of 4 uses a plain layout with
 * title, content and date. Any other value uses a private-message layout with sender name, avatar,
 * time and an optional image on the right.
 */
package com.garvotec.eggplant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.helper.DateFormatHelper;
import com.garvotec.eggplant.model.entity.MessageEntity;
import com.garvotec.eggplant.util.PicLoad;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MessageAdapter extends BaseQuickAdapter<MessageEntity, BaseViewHolder> {

    private int viewType;
    /**
     * Images are loaded with this context passed to the constructor rather than the base adapter's
     * context.
     */
    private Context context;

    public MessageAdapter(Context context, int viewType) {
        super(viewType == 4 ? R.layout.item_message : R.layout.item_message_private);
        this.viewType = viewType;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageEntity item) {
        if ( viewType != 4){
            helper.setText(R.id.tvContent, item.getContent())
                    .setText(R.id.tvNicknam, item.getUsername())
                    .setText(R.id.tvDataDown, DateFormatHelper.getInstance().formatDateTime(item.getCreate_time()));
            ImageView imgHead = helper.getView(R.id.imgHead);
            PicLoad.loadAvatar(context, item.getUserface(), imgHead);
            ImageView ivRightImg = helper.getView(R.id.ivRightImg);
            // The right image is shown only when article_content is non-empty and starts with
            // http, so plain text content hides it. The load call below still runs in either case.
            ivRightImg.setVisibility(TextUtils.isEmpty(item.getArticle_content()) || !item.getArticle_content().startsWith("http") ? View.GONE : View.VISIBLE);
            PicLoad.loadCenterCrop(context, item.getArticle_content(), ivRightImg);
        }else {
            helper.setText(R.id.tvTitle, item.getTitle())
                    .setText(R.id.tvContent, item.getContent())
                    .setText(R.id.tvDate, DateFormatHelper.getInstance().formatDateTime(item.getDate()));
        }



    }
}
