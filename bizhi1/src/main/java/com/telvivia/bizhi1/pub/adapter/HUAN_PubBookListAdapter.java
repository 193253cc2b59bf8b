/*
 * Binds book rows for several list screens. mineCategory chooses what the subtitle line shows, and
 * mineDisplayType turns on a multi-select checkbox. The selection lives in checkedArr as the row
 * maps themselves; selectIndex toggles it, and it is cleared when the display type goes back to 0.
 * In the 正在下载 category a progress area appears, and tapping its icon passes the book ID to the
 * listener's cancelDownload. setMineCategory does not rebind rows, so the caller must refresh the
 * list afterwards.
 */
package com.telvivia.bizhi1.pub.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.pub.view.HUAN_ImgLoadView;
import com.telvivia.bizhi1.you.utils.HUAN_YouDownloadRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HUAN_PubBookListAdapter extends BaseQuickAdapter<Map, BaseViewHolder> implements View.OnClickListener {
    public  interface XiaoBookListAdapterListener {
        void cancelDownload(String bookID);
    }
    private XiaoBookListAdapterListener xiaoBookListAdapterListener;

    public void setXiaoBookListAdapterListener(XiaoBookListAdapterListener xiaoBookListAdapterListener) {
        this.xiaoBookListAdapterListener = xiaoBookListAdapterListener;
    }

    /**
     * Null means no category, which hides the category label. The literal strings 下载完成, 正在下载, 我的书签
     * and 历史记录 each pick a branch in convert. Any other non-null value shows the time text.
     */
    private String mineCategory = null;
    /**
     * A value of 1 shows the checkboxes. A value of 0 hides them and empties checkedArr.
     */
    private int mineDisplayType = 0;
    /**
     * Holds row maps, not IDs. contains and remove rely on Map equality, so two rows with equal
     * contents count as one selection.
     */
    public List checkedArr = new ArrayList();
    public HUAN_PubBookListAdapter(@Nullable List<Map> data) {
        super(R.layout.adapter_xiao_book_list_item,data);
    }

    public void setMineDisplayType(int type) {
        mineDisplayType = type;
        if(mineDisplayType == 0) {
            checkedArr.clear();
        }
        notifyDataSetChanged();
    }

    public void setMineCategory(String category) {
        mineCategory = category;

    }

    /**
     * Toggles membership, so tapping index 2 twice first adds that row's map and then removes it.
     * An index outside getData() throws from List.get.
     */
    public void selectIndex(int index) {
        Map map = getData().get(index);
        if(checkedArr.contains(map)) {
            checkedArr.remove(map);
        } else {
            checkedArr.add(map);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Map item) {
        ImageView checkImageView =(ImageView)  helper.getView(R.id.iv_checkbox);
        // The checkbox and the download area start hidden so recycled rows do not keep them. Only
        // mineDisplayType 1 or the downloading category show them again.
        checkImageView.setVisibility(View.GONE);
        HUAN_ImgLoadView bookCoverIV = (HUAN_ImgLoadView) helper.getView(R.id.huan2_iv_book_cover);
        TextView titleTextView = (TextView) helper.getView(R.id.huan2_tv_title);
        TextView categoryTV = (TextView) helper.getView(R.id.tv_server_category);
        TextView timesTV = (TextView) helper.getView(R.id.tv_times);
        LinearLayout myDownloadLL = (LinearLayout) helper.getView(R.id.ll_download);
        myDownloadLL.setVisibility(View.GONE);
        ImageView imageView =(ImageView)  helper.getView(R.id.iv_download);
        TextView progressTV = (TextView) helper.getView(R.id.tv_download);
        // The listener is attached on every bind, but the area that holds this icon is visible
        // only in the downloading category.
        imageView.setOnClickListener(this);


        String tid =  HUAN_F.getStr(item,"ID");
        String src = HUAN_F.getStr(item,"src");
        // Assigning a callback here replaces whatever an earlier bind left on this recycled view.
        // The load result is ignored.
        bookCoverIV.finishedBlock = new HUAN_ImgLoadView.FinishedBlock() {
            @Override
            public void finished(HUAN_ImgLoadView imgview, boolean isOK) {

            }
        };
        // The placeholder cover is set before loading src so a recycled row does not show the
        // previous book's cover while the new one loads.
        bookCoverIV.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xiao_book_cover)); bookCoverIV.setWithsrc(src,null);
        // The tag carries the book ID that onClick reads back.
        imageView.setTag(tid);
        String name = HUAN_F.getStr(item,"name");
        String category = HUAN_F.getStr(item,"category");
        categoryTV.setText(HUAN_AbStrUtil.l10n(name+" "+category));
        String title =  HUAN_F.getStr(item,"title");
        titleTextView.setText(HUAN_AbStrUtil.l10n(title));
        // Cleared first because the bookmark branches set the time text only when the JSON parses.
        timesTV.setText("");
        if(mineDisplayType == 1){
            checkImageView.setVisibility(View.VISIBLE);
            if(checkedArr.contains(item)) {
                checkImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xiao_checked));
            } else {
                checkImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xiao_unchecked));
            }
        }

        if(mineCategory != null && mineCategory.equals("下载完成")) {
            String downloadedTitles = HUAN_F.getStr(item,"kXiaoDownloadedChapterTitles");
            timesTV.setText(HUAN_AbStrUtil.l10n(downloadedTitles));
        } else if(mineCategory != null && mineCategory.equals("正在下载")) {
            myDownloadLL.setVisibility(View.VISIBLE);
            String progress = HUAN_YouDownloadRequest.shared().getProgressWithID(tid);
            progressTV.setText(HUAN_AbStrUtil.l10n(progress));
            String t = HUAN_F.getStr(item,"time");
            // Only a single leading newline is dropped. For example, "\n3 min" becomes "3 min".
            if (t.length()>0 && t.charAt(0)=='\n') timesTV.setText(HUAN_AbStrUtil.l10n(t.substring(1)));
            else timesTV.setText(HUAN_AbStrUtil.l10n(t));

        } else if(mineCategory != null && mineCategory.equals("我的书签")) {
            // Bookmark and history rows decode the same JSON. When it parses, the title becomes
            // the book name and the time line shows the chapter name and description on two lines.
            String jsonStr= HUAN_F.getStr(item,"kXiaoBookmarkStr");
            HUAN_BookMark bookmark = new Gson().fromJson( jsonStr,new TypeToken<HUAN_BookMark>(){}.getType() );
            if(bookmark != null){
                titleTextView.setText(HUAN_AbStrUtil.l10n(bookmark.getBookName()));
                timesTV.setText(HUAN_AbStrUtil.l10n(bookmark.getChapterName()+"\n"+bookmark.getDesc()));
            }
        } else if(mineCategory != null && mineCategory.equals("历史记录")) {
            String jsonStr= HUAN_F.getStr(item,"kXiaoBookmarkStr");
            HUAN_BookMark bookmark = new Gson().fromJson( jsonStr,new TypeToken<HUAN_BookMark>(){}.getType() );
            if(bookmark != null){
                titleTextView.setText(HUAN_AbStrUtil.l10n(bookmark.getBookName()));
                timesTV.setText(HUAN_AbStrUtil.l10n(bookmark.getChapterName()+"\n"+bookmark.getDesc()));
            }
        }  else{
            if(mineCategory != null) {
                String t = HUAN_F.getStr(item,"time");
                if (t.length()>0 && t.charAt(0)=='\n') timesTV.setText(HUAN_AbStrUtil.l10n(t.substring(1)));
                else timesTV.setText(HUAN_AbStrUtil.l10n(t));
            } else {
                // With no category set, the category label is hidden and the time text is trimmed
                // in the same way as above.
                categoryTV.setVisibility(View.GONE);
                String t = HUAN_F.getStr(item,"time");
                if (t.length()>0 && t.charAt(0)=='\n') timesTV.setText(HUAN_AbStrUtil.l10n(t.substring(1)));
                else timesTV.setText(HUAN_AbStrUtil.l10n(t));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_download) {
            if(xiaoBookListAdapterListener!=null){
                // The tag set in convert is the book ID string. The tap is ignored when no
                // listener is set.
                String bookID = (String) view.getTag();
                xiaoBookListAdapterListener.cancelDownload(bookID);
            }
        }
    }
}
