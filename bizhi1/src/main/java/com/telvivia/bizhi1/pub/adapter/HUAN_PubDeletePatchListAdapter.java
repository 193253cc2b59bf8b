/*
 * Draws the chapter rows of one book in one of three modes chosen by setListType: single delete,
 * in-progress downloads, or checkbox selection. Each row is a map read by "chapterTitle" and
 * "chapterID", and the book's ID comes from bookDic under "ID". One click handler serves the
 * download area of every row, finding the row through the view tag. In single-delete mode a click
 * drops the chapter from finishedDic, saves that map, deletes the chapter file, and removes the
 * book from the finished index once no chapters remain. In downloading mode a click stops that
 * chapter's download, and in both modes the listener is then told the current mode.
 */
package com.telvivia.bizhi1.pub.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.you.utils.HUAN_YouDownloadRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.guard.HUAN_F;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUAN_PubDeletePatchListAdapter extends BaseQuickAdapter<Map, BaseViewHolder> implements View.OnClickListener {

    /**
     * Mode values compared with listType in convert and onClick; any other value, including the
     * default 0 of an unset listType, falls to the checkbox branch.
     */
    public static int ListTypeSingleDelete = 1;
    public static int ListTypePatchDelete  = 2;
    public static int ListTypeDownloading     = 3;


    private int listType;
    public  void setListType(int type){
        listType=type;
    }
    
    private Map bookDic;
    public  void setBookDic(Map dic){
        bookDic=dic;
    }
    
    /**
     * Keyed by chapterID; single-delete clicks remove from it directly, so it must be set before
     * such a click.
     */
    private Map finishedDic;
    public  void setFinishedDic(Map value){
        finishedDic=value;
    }
    
    /**
     * Holds chapterID values of ticked rows; setting it redraws every row.
     */
    private List checkedList;
    public void setCheckedList(List checkedList) {
        this.checkedList = checkedList;
        notifyDataSetChanged();
    }

    //监听接口
    public interface XiaoBookDetailListAdapterListener {
        void downloadAction(int type);
    }
    /**
     * Receives listType after each handled click on a row's download area, once that mode's work
     * is done.
     */
    private XiaoBookDetailListAdapterListener actionListener;
    public void setActionListener(XiaoBookDetailListAdapterListener actionListener) {
        this.actionListener = actionListener;
    }


    public HUAN_PubDeletePatchListAdapter(@Nullable List<Map> data) {
        super(R.layout.adapter_xiao_book_detail_list_item,data);
        
    }

    @Override
    protected void convert(BaseViewHolder helper, Map item) {
        TextView title = (TextView)  helper.getView(R.id.huan2_tv_title);
        String titleStr = HUAN_F.getStr(item,"chapterTitle");
        title.setText(HUAN_AbStrUtil.l10n(titleStr));
        
        LinearLayout downloadBtn = (LinearLayout)helper.getView(R.id.ll_download);
        ImageView checkBtn       = (ImageView   )helper.getView(R.id.iv_checkbox);
        // Both controls are hidden first because row views are reused, so a row bound earlier in
        // another state keeps no stale control; each branch then shows only what its mode needs.
        downloadBtn.setVisibility(View.INVISIBLE);
        checkBtn.setVisibility   (View.INVISIBLE);
        
        // The row map rides on the view so the shared onClick can tell which chapter was tapped.
        downloadBtn.setTag(item);
        downloadBtn.setOnClickListener(this);
        
        ImageView icon   = (ImageView)helper.getView(R.id.iv_download  );
        TextView label   = (TextView )helper.getView(R.id.tv_download  );
        

        String bookID     = HUAN_F.getStr(bookDic, "ID");
        String chapterID  = HUAN_F.getStr(item   ,"chapterID");
        
        if(listType == ListTypeSingleDelete){//单个删除
            downloadBtn.setVisibility(View.VISIBLE);
            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.public_delete_blue));
            label.setText(HUAN_AbStrUtil.l10n("已下载"));
            
        }else if(listType == ListTypeDownloading){//正在下载的
            // A null progress means the download request has no progress for this chapter, and the
            // row then shows no control.
            String progress = HUAN_YouDownloadRequest.shared().getChapterProgress(bookID, chapterID);
            if(progress != null){
                downloadBtn.setVisibility(View.VISIBLE);
                icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.public_delete));
                label.setText(HUAN_AbStrUtil.l10n(progress));
            }else {
                downloadBtn.setVisibility(View.INVISIBLE);
            }
        }else {//常规下载批量删除
            checkBtn.setVisibility(View.VISIBLE);
            // With a null checkedList every row shows unchecked; membership is tested with the
            // chapterID string.
            if(checkedList != null && checkedList.contains(chapterID)){
                checkBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xiao_checked));
            }else {
                checkBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xiao_unchecked));
            }
        }
        
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_download){
            Map dic = HUAN_F.toMap(v.getTag());
            String bookID     = HUAN_F.getStr(bookDic, "ID");
            String chapterID  = HUAN_F.getStr(dic, "chapterID");
            if(listType == ListTypeSingleDelete){
                HUAN_F.getInt(finishedDic,chapterID);
                // Order matters: the chapter is removed and the map saved before the empty check
                // below, which decides whether the whole book leaves the finished index.
                finishedDic.remove(chapterID);
                HUAN_F.write(String.format("FILE_%s_finishedDic.json",bookID), finishedDic);
                HUAN_F.refreshDownloadChapterTitle(bookID);
                // Example: a book with one finished chapter has size 0 after this removal, so its
                // bookID key is removed from FILE_finishArrDic.json.
                if(finishedDic.size() == 0){//如果某本已下载的删没了
                    Map finishArrDic = HUAN_F.toMap(HUAN_F.read("FILE_finishArrDic.json"));
                    if(finishArrDic.size()>0){//去分类里清除此书籍
                        finishArrDic.remove(bookID);
                        HUAN_F.write("FILE_finishArrDic.json",finishArrDic);
                    }
                }
                // Example: bookID "7" and chapterID "12" give
                // FILE_ChapterArr_7/FILE_Chapter_12_Dic.json.
                String filePath = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json",bookID,chapterID);
                HUAN_F.rm(filePath);
                
                // Only rebinds rows; the adapter's own data list is not changed here.
                notifyDataSetChanged();
                String title = HUAN_F.getStr(dic,"chapterTitle");
                System.out.println("title:" + title);
            }else if(listType == ListTypeDownloading){
                // A copy, so adding "ID" leaves the row map as it was; the stop call gets the
                // chapter keys plus the book ID.
                Map stopDic = new HashMap<>();
                stopDic.putAll(dic);
                stopDic.put("ID", bookID);
                HUAN_YouDownloadRequest.shared().stopChapterWithChapterDic(stopDic);
            }
            if(actionListener != null){
                actionListener.downloadAction(listType);
            }
            
        }
    }

}
