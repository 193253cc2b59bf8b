/*
 * Renders a book's chapter list and handles taps on each row's download area and continue-reading
 * button. convert picks one of three row states. With uploadBook equal to 1, the download controls
 * stay hidden. A chapter whose finishedDic value is 1 shows as downloaded. Otherwise a progress
 * string from HUAN_YouDownloadRequest shows the download in progress; with no progress, display
 * mode shows a download control and the other modes show a checkbox. onClick repeats the same
 * state test to delete, stop or start a chapter download, so bookDic and finishedDic must be set
 * before rows bind or are tapped.
 */
package com.telvivia.bizhi1.pub.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.utils.HUAN_BookMark;
import com.telvivia.bizhi1.you.utils.HUAN_YouDownloadRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUAN_PubBookDetailListAdapter extends BaseQuickAdapter<Map, BaseViewHolder> implements View.OnClickListener{

    /**
     * These are the listType values. Only ListTypeDisplay is compared directly, so download mode
     * and delete mode both take the checkbox branch in convert.
     */
    public static int ListTypeDisplay = 1;
    public static int ListTypeDownload = 2;
    public static int ListTypeDelete = 3;
    /**
     * This is the book-level map. Its "ID" value is the book ID used for progress lookups and file
     * names, and onClick copies the whole map when it starts a download.
     */
    private Map bookDic;
    private int bookType;
    private int listType; //1=展示; 2=下载; 3=删除
    private HUAN_BookMark historyBookMark = null;
    private int uploadBook;
    /**
     * Keys are chapter IDs, and a value of 1 marks a finished chapter. onClick removes entries
     * from this same map object, so the map the caller passed in changes too.
     */
    private Map finishedDic;
    /**
     * Holds the chapter IDs ticked in the non-display modes. convert compares it with each row's
     * chapterID string, so its entries must be ID strings, not row maps.
     */
    private List checkedList;
    private XiaoBookDetailListAdapterListener actionListener;
    public HUAN_PubBookDetailListAdapter(@Nullable List<Map> data) {
        super(R.layout.adapter_xiao_book_detail_list_item,data);
    }
/*
* 历史书签
* */
    public void setHistoryBookMark(HUAN_BookMark bookMark){
        historyBookMark = bookMark;
        // Every row is rebound because any row may be the one whose chapterID matches the bookmark
        // and needs the continue button.
        notifyDataSetChanged();
    }
public void setUploadBook(int upload){
        uploadBook = upload;
}
    public void setBookType(int type){
        bookType = type;
    }

    public void setListType(int type){
        listType = type;
    }

    public void setBookDic(Map map){
        bookDic = map;
    }
    public void setFinishedDic(Map map){
        finishedDic = map;
    }

    public void setCheckedList(List list){
        checkedList = list;
        // Rebinds all rows so each checkbox image follows the new selection.
        notifyDataSetChanged();
    }

    public  void  setActionListener(XiaoBookDetailListAdapterListener listener){
        actionListener = listener;
    }


    @Override
    protected void convert(BaseViewHolder helper, Map item) {
        TextView titleTextView = (TextView) helper.getView(R.id.huan2_tv_title);
        titleTextView.setText(HUAN_AbStrUtil.l10n(HUAN_F.getStr(item,"chapterTitle")));
        Button btn = (Button) helper.getView(R.id.btn_continue);
        btn.setText(HUAN_AbStrUtil.l10n("继续阅读"));
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.public_arrow_right_darkblue);
        drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn.setCompoundDrawables(null, null, drawable, null);
        // The button starts hidden on every bind. Rows are recycled, so without this a button
        // shown for the bookmarked chapter would also appear on other rows. Its tag carries the
        // row map that onClick passes on.
        btn.setVisibility(View.GONE);
        btn.setTag(item);
        btn.setOnClickListener(this);

        String jsonStr= HUAN_F.getStr(item,"kXiaoBookmarkStr");

        HUAN_BookMark bookmark = new Gson().fromJson( jsonStr,new TypeToken<HUAN_BookMark>(){}.getType() );

        LinearLayout myDownloadLL = (LinearLayout) helper.getView(R.id.ll_download);
        ImageView myDownloadIV =(ImageView)  helper.getView(R.id.iv_checkbox);
        // Both download views are reset to invisible for the same recycling reason. The branches
        // below show again only what applies to this chapter.
        myDownloadLL.setVisibility(View.INVISIBLE);
        myDownloadIV.setVisibility(View.INVISIBLE);
        myDownloadLL.setTag(item);
        myDownloadLL.setOnClickListener(this);
        ImageView imageView =(ImageView)  helper.getView(R.id.iv_download);
        TextView progressTV = (TextView) helper.getView(R.id.tv_download);
        String bookId = HUAN_F.getStr(bookDic,"ID");
        String chapterId = HUAN_F.getStr(item,"chapterID");
        // A value of 1 takes the downloaded branch; any other value falls through to the progress
        // check.
        int finished = HUAN_F.getInt(finishedDic,chapterId);
        // uploadBook equal to 1 takes priority over download state. No download controls are
        // shown, only the continue button when the bookmark's chapter matches this row.
        if(uploadBook == 1)  {
            myDownloadLL.setVisibility(View.INVISIBLE);
            myDownloadIV.setVisibility(View.INVISIBLE);

            //如果有历史，添加历史继续阅读
            if(listType == ListTypeDisplay) {
                if(historyBookMark != null && historyBookMark.getChapterID()!=null) {
                    if(chapterId.equals(historyBookMark.getChapterID())) {
                        btn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    else if(finished == 1) {
            myDownloadLL.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.public_delete_blue));
            progressTV.setText(HUAN_AbStrUtil.l10n("已下载"));
            //如果有历史，添加历史继续阅读
            if(listType == ListTypeDisplay) {
                if(historyBookMark != null && historyBookMark.getChapterID()!=null) {
                    if(chapterId.equals(historyBookMark.getChapterID())) {
                        btn.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            String progressStr = HUAN_YouDownloadRequest.shared().getChapterProgress(bookId, chapterId);
            // A non-null progress string means the chapter is downloading, and a tap then stops
            // it.
            if(progressStr != null) {
                myDownloadLL.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.public_delete));
                progressTV.setText(HUAN_AbStrUtil.l10n(progressStr));
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.public_download));
                progressTV.setText(HUAN_AbStrUtil.l10n("下载"));

                // Display mode shows the tappable download control. The other modes show only the
                // checkbox, ticked when checkedList contains this chapterID.
                if(listType == ListTypeDisplay) {
                    myDownloadLL.setVisibility(View.VISIBLE);
                    //如果有历史，添加历史继续阅读
                    if(historyBookMark != null && historyBookMark.getChapterID()!=null) {
                        if(chapterId.equals(historyBookMark.getChapterID())) {
                            btn.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    myDownloadIV.setVisibility(View.VISIBLE);
                    if(checkedList != null && checkedList.contains(chapterId)) {
                        myDownloadIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xiao_checked));
                    } else {
                        myDownloadIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xiao_unchecked));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The three-way test matches the one in convert, so the action fits the icon shown:
        // finished deletes, in progress stops, and otherwise this chapter alone is handed to
        // startBook.
        if(view.getId() == R.id.ll_download) {
            Map chapterDic = HUAN_F.toMap(view.getTag());
            String bookId =  HUAN_F.getStr(bookDic,"ID");
            String chapterId = HUAN_F.getStr(chapterDic,"chapterID");
           int finished = HUAN_F.getInt(finishedDic,chapterId);
            if(finished == 1) {
                finishedDic.remove(chapterId);
                // The updated map goes to HUAN_F.write under a name built from the book ID. For
                // example, book 42 gives FILE_42_finishedDic.json.
                HUAN_F.write(String.format("FILE_%s_finishedDic.json",bookId),finishedDic);
                HUAN_F.refreshDownloadChapterTitle(bookId);//章节列表
                // When the book's last downloaded chapter is removed, the book's entry is also
                // dropped from the FILE_finishArrDic.json map. The size check skips rewriting an
                // empty map.
                if(finishedDic.size() == 0) {
                    Map downloadBookList = HUAN_F.toMap(HUAN_F.read("FILE_finishArrDic.json"));
                    if(downloadBookList.size() >0 ) {
                        downloadBookList.remove(bookId);
                        HUAN_F.write("FILE_finishArrDic.json",downloadBookList);
                    }
                }
                // The path follows FILE_SrcArr_<bookId>/FILE_<chapterId>.mp3. For example, book 42
                // and chapter 7 give FILE_SrcArr_42/FILE_7.mp3.
                HUAN_F.rm(String.format("FILE_SrcArr_%s/FILE_%s.mp3",bookId,chapterId));
                notifyDataSetChanged();
            } else {
                String progress = HUAN_YouDownloadRequest.shared().getChapterProgress(bookId,chapterId);
                if(progress != null) {
                    // Stopping needs the chapter map plus the book ID under "ID". A new map is
                    // built so the row map held as the view tag is left unchanged.
                    Map dic = new HashMap();
                    dic.putAll(chapterDic);
                    dic.put("ID",bookId);
                    HUAN_YouDownloadRequest.shared().stopChapterWithChapterDic(dic);
                    notifyDataSetChanged();
                } else {
                    // The book-level request gets a one-element checked-chapter list holding only
                    // this chapter. Building a new map keeps bookDic itself unchanged.
                    List checkedChapterIds = new ArrayList();
                    checkedChapterIds.add(chapterId);
                    Map dic = new HashMap();
                    dic.putAll(bookDic);
                    dic.put(HUAN_D.KEY_CHECKED_CHAPTER,checkedChapterIds);
                    HUAN_YouDownloadRequest.shared().startBook(dic);
                }
            }
            String title =  HUAN_F.getStr(chapterDic,"chapterTitle");
            System.out.println("title:"+title);

            // downloadAction gets 0 whichever branch ran.
            if(actionListener!=null)actionListener.downloadAction(0);
        } else if(view.getId() == R.id.btn_continue) {
            if(actionListener!=null){
                Map chapterDict=HUAN_F.toMap(view.getTag());
                actionListener.continueRead(chapterDict,historyBookMark);
            }
        }
    }
    /**
     * Callbacks the host implements to react to row taps.
     */
    public interface XiaoBookDetailListAdapterListener {
        void downloadAction(int downloadState);
        /*
         * 继续阅读
         * */
        void continueRead(Map chapterDic, HUAN_BookMark bookMark);
    }
}
