/*
 * Downloads the audio for the chosen chapters of queued books, one chapter at a time, and reports
 * progress as text. startBook merges a book's checked chapter IDs into the willLoadBookMArr queue
 * and starts a one-second timer. On each tick the head book is copied into loadingBookMDic and,
 * when no chapter is in flight, loadingChapterMDic is built for its first checked ID and a
 * HUAN_DataRequest is sent for that chapter's sources. The reply is saved and its first source URL
 * is downloaded with FileDownloader. Completion, error, an empty reply or cancelling the current
 * chapter all pass through resetCurrentChapter, which records the status, drops the chapter and
 * moves on.
 */
package com.telvivia.bizhi1.you.utils;

import android.util.Log;

import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HUAN_YouDownloadRequest {

    private static String TAG = "HUAN_YouDownloadRequest";

    /**
     * Progress text for the chapter in flight: "等待下载" once it is picked, then "x.xx/y.yyMB" from
     * the listener, and null again after resetCurrentChapter.
     */
    private String mProgressStr;
    private Timer loadChapterDicTimer;
    private TimerTask loadChapterDicTimerTask;
    /**
     * Queue of book maps, with index 0 the book being worked on; each holds its pending chapter
     * IDs under KEY_CHECKED_CHAPTER and the running total under KEY_allCheckedCnts.
     */
    public List willLoadBookMArr;
    /**
     * Copy of the head book taken by a timer tick; null between books, which lets the next tick
     * take a new head.
     */
    private Map loadingBookMDic;
    /**
     * The chapter in flight, whose "chapterID" the progress and stop methods compare against; null
     * lets the next tick pick a chapter.
     */
    private Map loadingChapterMDic;

    /**
     * The single active download; its tag is the chapter map, which stopBookWithID and the
     * listener read back.
     */
    private BaseDownloadTask baseDownloadTask;

    /**
     * Pending request for one chapter's source list; a new request cancels the old one.
     */
    private HUAN_DataRequest chapterRequest;

    /**
     * Status codes for resetCurrentChapter: unfinished and cancelled both store 0 in the finished
     * map, and only finished stores 1.
     */
    private static int FinishedStatus_finished = 1;

    private static int FinishedStatus_cancelled = 0;

    private static int FinishedStatus_unfinished = -1;

    private static HUAN_YouDownloadRequest downloadRequest;

    /**
     * Creates the single instance on first call and returns the same one afterwards.
     */
    public static HUAN_YouDownloadRequest shared(){
        if (downloadRequest == null) {
            downloadRequest = new HUAN_YouDownloadRequest();
        }
        return downloadRequest;
    }

    private HUAN_YouDownloadRequest(){
        this.willLoadBookMArr = new ArrayList();
    }

    /**
     * Ends the chapter in chapterMap. The timer is stopped and any task paused before the state
     * changes, and a fresh timer is started at the end, whose first tick runs at once and picks
     * the next chapter. Example: checked [a,b], a completes; the finished map gets a=1, the list
     * becomes [b], and the new tick starts b. When b completes, the list is empty, so the book
     * leaves the queue.
     */
    private synchronized void resetCurrentChapter(int FinishedStatus, Map chapterMap){
        stopLoadChapterTask();
        if (this.baseDownloadTask != null) {
            this.baseDownloadTask.pause();
            this.baseDownloadTask = null;
        }
        String bookID = HUAN_F.getStr(chapterMap,"ID");
        String chapterID = HUAN_F.getStr(chapterMap,"chapterID");
        // The stored map is copied into a new HashMap, so the update also works when nothing is
        // stored yet for this book.
        Map finishedMap = HUAN_F.toMap(HUAN_F.read(String.format("FILE_%s_finishedDic.json",bookID)));
        Map updateFinishedMap = new HashMap();
        if (HUAN_F.len(finishedMap) > 0) {
            updateFinishedMap.putAll(finishedMap);
        }
        if (FinishedStatus == this.FinishedStatus_unfinished) {
            updateFinishedMap.put(chapterID, 0);
        } else if (FinishedStatus == this.FinishedStatus_cancelled) {
            updateFinishedMap.put(chapterID, 0);
        } else if (FinishedStatus == this.FinishedStatus_finished) {
            updateFinishedMap.put(chapterID, 1);
            // A finished chapter is added to the finished-books record, keyed by book ID, only
            // while a book is loading.
            if (HUAN_F.len(this.loadingBookMDic) > 0) {
                Map finishArrDic = HUAN_F.toMap(HUAN_F.read("FILE_finishArrDic.json"));

                Map finishBookMap = HUAN_F.getMap(finishArrDic,bookID);
                int finishBookMapLen = HUAN_F.len(finishBookMap);
                // The first finished chapter of a book seeds its record from the loading book,
                // without the partArr chapter tree.
                if (finishBookMapLen == 0) {
                    finishBookMap.putAll(this.loadingBookMDic);
                    finishBookMap.remove("partArr");
                }

                String kXiaoDownloadedChapterTitles = HUAN_F.getStr(finishBookMap,"kXiaoDownloadedChapterTitles");
                int titleLen = HUAN_F.len(kXiaoDownloadedChapterTitles);
                // Titles are added only while the string is shorter than 20, so it grows by whole
                // titles and can end past 20: at length 18, adding " Chapter 9" gives 28, and no
                // more titles are added.
                if (titleLen < 20) {
                    kXiaoDownloadedChapterTitles = kXiaoDownloadedChapterTitles + " " +  HUAN_F.getStr(chapterMap, "chapterTitle");
                    finishBookMap.put("kXiaoDownloadedChapterTitles",kXiaoDownloadedChapterTitles);
                }
                finishBookMap.put("DownloadTime",HUAN_F.time());
                finishArrDic.put(bookID,finishBookMap);
                HUAN_F.write("FILE_finishArrDic.json",finishArrDic);

            }
        }

        // Written for every status, so a failed or cancelled chapter is stored as 0.
        HUAN_F.write(String.format("FILE_%s_finishedDic.json",bookID),updateFinishedMap);
        this.mProgressStr = null;
        this.loadingChapterMDic = null;
        // The chapter leaves the checked list whatever its status, so the queue does not retry a
        // failed chapter.
        List NowCheckArr = HUAN_F.getList(this.loadingBookMDic,HUAN_D.KEY_CHECKED_CHAPTER);
        NowCheckArr.remove(chapterID);
        int count = HUAN_F.len(NowCheckArr);
        if (count > 0) {
            this.loadingBookMDic.put(HUAN_D.KEY_CHECKED_CHAPTER,NowCheckArr);
            // The queue head is taken to be the loading book; writing the shorter list there
            // lowers the pending count that getProgressWithID reports.
            Map willLoadBookM = HUAN_F.getMap(this.willLoadBookMArr,0);
            willLoadBookM.put(HUAN_D.KEY_CHECKED_CHAPTER,NowCheckArr);
        } else {//此书选中的章节已全部处理
            this.loadingBookMDic = null;
            int willLoadBookMCount = HUAN_F.len(this.willLoadBookMArr);
            if (willLoadBookMCount > 0) {
                this.willLoadBookMArr.remove(0);
            }
        }
        restartLoadChapterTask();
    }
    /**
     * Looks the book up in the favorites by ID. When it is absent, a copy without partArr is put
     * first and the list is written. When it is already there, nothing is written.
     */
    private void add2Favorite(Map bookMap) {
        List favoriteArr = HUAN_F.toList(HUAN_F.read("FILE_favoriteArr.json"));

        Boolean isFavorite = false;
        String checkID = HUAN_F.getStr(bookMap,"ID");
        int count = HUAN_F.len(favoriteArr);

        for (int i=0; i<count ;i++) {
            Map bookM = HUAN_F.getMap(favoriteArr,i);
            String ID = HUAN_F.getStr(bookM,"ID");
            if (ID.equals(checkID)) {
                isFavorite = true;
                favoriteArr.remove(i);
                break;
            }
        }
        if (!isFavorite) {
            Map newBookM = new HashMap();
            newBookM.putAll(bookMap);
            newBookM.remove("partArr");
            favoriteArr.add(0, newBookM);
            HUAN_F.write("FILE_favoriteArr.json",favoriteArr);
        }
    }
    /**
     * Books with no checked chapters are ignored. Otherwise the book is added to the favorites,
     * then its chapters are merged into its queue entry by ID, or a copy is appended with the
     * total set to the checked count.
     */
    public synchronized void startBook(Map bookMap) {
        List checkedChapterArr = HUAN_F.getList(bookMap,HUAN_D.KEY_CHECKED_CHAPTER);
        int checkedCount = HUAN_F.len(checkedChapterArr);
        if (checkedCount == 0) {
            return;
        }
        add2Favorite(bookMap);
        // 加到下载列表
        String checkID = HUAN_F.getStr(bookMap,"ID");
        Boolean isFound = false;
        int willLoadBookCount = HUAN_F.len(willLoadBookMArr);
        for (int i=0; i<willLoadBookCount ;i++) {
            Map dataM = HUAN_F.getMap(willLoadBookMArr,i);
            String ID = HUAN_F.getStr(dataM,"ID");
            if (ID.equals(checkID)) {//添加选中的章节
                isFound = true;
                List kPendingChapterIDsArr = HUAN_F.getList(dataM,HUAN_D.KEY_CHECKED_CHAPTER);
                int addedCount = 0;
                // Example: the entry has pending [c3] and a total of 3, because c1 and c2 are
                // done; checked [c3,c4] adds only c4, so pending becomes [c3,c4] and the total 4,
                // which reports as 2/4.
                for (int j=0; j<checkedCount; j++) {
                    String dataID = HUAN_F.getStr(checkedChapterArr,j);
                    if (! kPendingChapterIDsArr.contains(dataID)) {
                        kPendingChapterIDsArr.add(dataID);
                        addedCount++;
                    }
                }
                // IDs are merged without duplicates, and the total grows by the chapters added, so
                // the chapters already done still count in the done/total progress.
                dataM.put(HUAN_D.KEY_allCheckedCnts,HUAN_F.getInt(dataM,HUAN_D.KEY_allCheckedCnts) + addedCount);
                break;
            }
        }
        if (! isFound) {//在下载数组里没有找到同本书
            Map newMap = new HashMap();
            newMap.putAll(bookMap);
            newMap.put(HUAN_D.KEY_allCheckedCnts,HUAN_F.len(checkedChapterArr));
            this.willLoadBookMArr.add(newMap);
        }
        // Starts the timer only if none runs, so a queue that is already active keeps its pace.
        restartLoadChapterTask();
    }

    /**
     * Progress for a queued book, with done equal to total minus pending. It returns null when the
     * book is not queued, "等待下载" when none are done, and otherwise "正在下载:done/total". For example,
     * a total of 5 with 3 pending gives "正在下载:2/5".
     */
    public synchronized String getProgressWithID(String bookID) {
        Map willLoadBookM = new HashMap();
        for (int i=0; i<HUAN_F.len(this.willLoadBookMArr); i++) {
            Map dataM = HUAN_F.getMap(this.willLoadBookMArr,i);
            if (HUAN_F.getStr(dataM,"ID").equals(bookID)) {
                willLoadBookM.putAll(dataM);
                break;
            }
        }
        String resStr;
        if ( HUAN_F.len(willLoadBookM) > 0) {
            int allCap = HUAN_F.getInt(willLoadBookM,HUAN_D.KEY_allCheckedCnts);
            int willLoadCnt = HUAN_F.len(HUAN_F.getList(willLoadBookM,HUAN_D.KEY_CHECKED_CHAPTER));
            willLoadCnt = allCap - willLoadCnt;
            if (willLoadCnt == 0) {
                resStr = "等待下载";
            } else {
                resStr = String.format("正在下载:%d/%d",willLoadCnt,allCap);
            }
        } else {
            resStr = null;
        }
        return resStr;
    }


    /**
     * The live size text applies only when chapterID matches the chapter in flight; otherwise a
     * chapter still in the book's checked list reports "等待下载", and any other chapter reports null.
     */
    public synchronized String getChapterProgress(String bookID, String chapterID) {
        String currentID = HUAN_F.getStr(this.loadingChapterMDic, "chapterID");
        String progress = null;
        if (chapterID.equals(currentID)) {
            progress = this.mProgressStr;
        }
        // Also reached when the chapter is current but no progress text exists yet.
        if (progress == null) {
            for (int i=0; i<HUAN_F.len(this.willLoadBookMArr); i++) {
                Map dataM = HUAN_F.getMap(this.willLoadBookMArr,i);
                if (HUAN_F.getStr(dataM,"ID").equals(bookID)) {
                    List checkedArr = HUAN_F.getList(dataM,HUAN_D.KEY_CHECKED_CHAPTER);
                    if (checkedArr.contains(chapterID)) {
                        progress = "等待下载";
                    }
                    // Only the first queue entry with this book ID is examined.
                    break;
                }
            }
        }
        return progress;
    }

    /**
     * Removes every queue entry for the book, then clears the in-flight chapter, its request, the
     * download and the loading book where each belongs to it. The timer keeps running, so the next
     * tick takes the next head.
     */
    public synchronized void stopBookWithID(String bookID){
        if (bookID == null) return;
        for (int i=0; i < HUAN_F.len(this.willLoadBookMArr); i++) {
            Map dataM = HUAN_F.getMap(this.willLoadBookMArr,i);
            String ID = HUAN_F.getStr(dataM,"ID");
            if (ID.equals(bookID)) {
                this.willLoadBookMArr.remove(i);
                // Steps back so that the entry shifted into slot i is checked too.
                i--;
            }
        }
        String loadingBookID = HUAN_F.getStr(this.loadingChapterMDic,"ID");
        if (loadingBookID.equals(bookID)) {
            this.loadingChapterMDic = null;
            // A chapter request still pending for the book is cancelled, so its reply starts no
            // download.
            if (this.chapterRequest != null) {
                this.chapterRequest.cancel();
                this.chapterRequest = null;
            }
        }
        // The task is matched by its own tag rather than by loadingChapterMDic, which may already
        // have been cleared above.
        if (this.baseDownloadTask != null) {// 暂停下载
            Map chapterMap = HUAN_F.toMap(this.baseDownloadTask.getTag());
            String taskBookID = HUAN_F.getStr(chapterMap, "ID");
            if (taskBookID.equals(bookID)) {
                this.baseDownloadTask.pause();
                this.baseDownloadTask = null;
            }
        }
        String loadingBookId = HUAN_F.getStr(this.loadingBookMDic, "ID");
        if (loadingBookId.equals(bookID)) {
            this.loadingBookMDic = null;
        }

    }

    /**
     * If the chapter is the one in flight, it is reset as cancelled, which stores 0 and moves on.
     * Otherwise its ID is removed from the first queued book that lists it, and the book's total
     * is left unchanged.
     */
    public synchronized void stopChapterWithChapterDic(Map chapterDic){
        String checkID = HUAN_F.getStr(chapterDic,"chapterID");
        String loadingID = HUAN_F.getStr(this.loadingChapterMDic,"chapterID");
        if (HUAN_F.len(checkID) > 0 && checkID.equals(loadingID)) {
            this.resetCurrentChapter(this.FinishedStatus_cancelled, chapterDic);
        } else {
            int count = HUAN_F.len(this.willLoadBookMArr);
            for(int i=0; i< count; i++) {
                Map dataM = HUAN_F.getMap(this.willLoadBookMArr,i);
                List checkedArr = HUAN_F.getList(dataM,HUAN_D.KEY_CHECKED_CHAPTER);
                if (checkedArr.contains(checkID)) {
                    checkedArr.remove(checkID);
                    break;
                }
            }
        }

    }

    /**
     * Creates a timer only when none exists. The first tick runs at once, then every 1000 ms on
     * the timer's own thread, holding this downloader's lock as the other methods that touch the
     * queue and the loading maps do.
     */
    private void restartLoadChapterTask() {
        // Does nothing while a timer exists, so repeated calls do not stack timers.
        if ( this.loadChapterDicTimer == null) {
            loadChapterDicTimerTask = new TimerTask(){
                public void run(){
                    synchronized(HUAN_YouDownloadRequest.this){
                        timerLoadChapterDic();
                    }
                }
            };
            loadChapterDicTimer = new Timer();
            loadChapterDicTimer.schedule(loadChapterDicTimerTask, 0, 1000);
        }
    }

    /**
     * Both are cancelled and nulled, because a cancelled java.util.Timer cannot schedule again;
     * the next restart builds new ones.
     */
    private void stopLoadChapterTask(){
         if (loadChapterDicTimer != null) {
            loadChapterDicTimer.cancel();
             loadChapterDicTimer = null;
         }
         if (loadChapterDicTimerTask != null) {
             loadChapterDicTimerTask.cancel();
             loadChapterDicTimerTask = null;
         }
    }
    /**
     * One tick, run under this instance's lock. It promotes the queue head when no book is loading
     * and stops the timer once both are empty. A download starts only when no chapter is in
     * flight, so ticks during a download change nothing.
     */
    private void timerLoadChapterDic(){
        if (this.loadingBookMDic == null) {
            int count = HUAN_F.len(this.willLoadBookMArr);
            if (count > 0) {
                Map bookMap = HUAN_F.getMap(this.willLoadBookMArr,0);
                int checkedCount = HUAN_F.len(HUAN_F.getList(bookMap,HUAN_D.KEY_CHECKED_CHAPTER));
                // A head with no chapters left is dropped and the tick ends; the next tick
                // examines the new head.
                if (checkedCount == 0) {
                    this.willLoadBookMArr.remove(0);
                    return;
                }
                this.loadingBookMDic = new HashMap();
                this.loadingBookMDic.putAll(bookMap);
            }
        }
        // The timer stops here; startBook or resetCurrentChapter starts it again.
        if (this.loadingBookMDic == null && HUAN_F.len(this.willLoadBookMArr) == 0) {
            stopLoadChapterTask();
            return;
        }

        List checkedArr = HUAN_F.getList(this.loadingBookMDic,HUAN_D.KEY_CHECKED_CHAPTER);
        if (this.loadingChapterMDic == null && HUAN_F.len(checkedArr) > 0) {//下载第一个
            this.mProgressStr = "等待下载";
            loadingChapterMDic = new HashMap();
            String bookID = HUAN_F.getStr(this.loadingBookMDic,"ID");
            String chapterID = HUAN_F.getStr(checkedArr,0);
            // A chapter map saved from an earlier reply is used first.
            Map chapterMap = HUAN_F.toMap(HUAN_F.read(String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json",bookID,chapterID)));
            if (HUAN_F.len(chapterMap) > 0) {
                loadingChapterMDic.putAll(chapterMap);
                // Book fields from filterBookDic are merged in, and the checked list is removed so
                // that it does not travel with the chapter.
                loadingChapterMDic.putAll(HUAN_DataRequest.filterBookDic(this.loadingBookMDic));
                loadingChapterMDic.remove(HUAN_D.KEY_CHECKED_CHAPTER);
            } else {
                // Otherwise the chapter is looked up in the book's first part. If it is in neither
                // place, the chapter map stays empty and is still sent.
                List chapterArr = getChapterArr(this.loadingBookMDic);
                int count = HUAN_F.len(chapterArr);
                for (int i=0; i<count ; i++){
                    Map dataM = HUAN_F.getMap(chapterArr,i);
                    String ID = HUAN_F.getStr(dataM, "chapterID");
                    if (ID.equals(chapterID)) {
                        loadingChapterMDic.putAll(dataM);
                        loadingChapterMDic.putAll(HUAN_DataRequest.filterBookDic(this.loadingBookMDic));
                        loadingChapterMDic.remove(HUAN_D.KEY_CHECKED_CHAPTER);
                        break;
                    }
                }
            }
            getChapter(this.loadingBookMDic, this.loadingChapterMDic);
        }
    }


    /**
     * Cancels any pending request so only one reply is outstanding; the reply reaches
     * getChapterFinished through the delegate, which takes this instance's lock.
     */
    private void getChapter(Map bookMap, Map chapterMap) {
        if (this.chapterRequest != null) {
            this.chapterRequest.cancel();
            this.chapterRequest = null;
        }
        this.chapterRequest = new HUAN_DataRequest();
        final HUAN_YouDownloadRequest self = this;
        this.chapterRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map responseM) {
                self.getChapterFinished(responseM);
            }
        };
        this.chapterRequest.getYouChapter(bookMap,chapterMap);
    }

    /**
     * A reply with sources is saved under the name the timer reads back and then downloaded; a
     * reply without sources resets the chapter as unfinished.
     */
    private synchronized void getChapterFinished(Map responseM) {
        List chapterSrcArr = HUAN_F.getList(responseM,"chapterSrcArr");
        int count = HUAN_F.len(chapterSrcArr);
        if (count > 0) {
            String fileName = String.format("FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json",
                    HUAN_F.getStr(responseM,"ID"),HUAN_F.getStr(responseM,"chapterID"));
            HUAN_F.write(fileName,responseM);
            this.startDownload(responseM);
        } else {
            this.resetCurrentChapter(FinishedStatus_unfinished, responseM);
        }
    }

    /**
     * Only the first source URL is downloaded, to FILE_SrcArr_<book>/FILE_<chapter>.mp3; any
     * previous task is paused first, so one download runs at a time.
     */
    private void startDownload(Map chapterMap) {
        List srcArr = HUAN_F.getList(chapterMap, "chapterSrcArr");
        int count = HUAN_F.len(srcArr);
        if (count > 0) {
            if (this.baseDownloadTask != null) {//暂停上一个下载
                this.baseDownloadTask.pause();
                this.baseDownloadTask = null;
            }
            String url = HUAN_F.getStr(srcArr, 0);
            String fileName = String.format("FILE_SrcArr_%s/FILE_%s.mp3",
                    HUAN_F.getStr(chapterMap,"ID"),HUAN_F.getStr(chapterMap,"chapterID"));

            String path = HUAN_F.getFilePath(fileName);

            // setPath with false treats the path as a file rather than a folder. The task reports
            // progress up to 300 times, retries up to 5 times, and carries the chapter map as its
            // tag for the listener.
            this.baseDownloadTask = FileDownloader.getImpl().create(url)
                    .setPath(path,false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setAutoRetryTimes(5)
                    .setTag(chapterMap)
                    .setListener(this.downloadListener);
            this.baseDownloadTask.start();


        }

    }

    /**
     * Takes chapters from the first part only; later parts are not searched.
     */
    private List getChapterArr(Map bookMap){
        List partArr = HUAN_F.getList(bookMap,"partArr");
        Map part0 = HUAN_F.getMap(partArr,0);
        List chapterArr = HUAN_F.getList(part0,"chapterArr");
        return chapterArr;
    }

    /**
     * Handles download events. Progress updates the size text, completion resets the chapter as
     * finished, and an error logs and resets it as unfinished. Pending, paused and warn do
     * nothing, so pausing a task elsewhere triggers no reset.
     */
    private final FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Two decimals with at least one integer digit: 1572864 of 5242880 bytes gives
            // "1.50/5.00MB".
            DecimalFormat df = new DecimalFormat("######0.00");
            String loadProgress = df.format(soFarBytes / 1024.0 / 1024.0);
            String sumProgress = df.format(totalBytes / 1024.0 / 1024.0);
            mProgressStr = loadProgress + "/" + sumProgress + "MB";
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Map chapterMap = HUAN_F.toMap(task.getTag());
            resetCurrentChapter(FinishedStatus_finished,chapterMap);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Map chapterMap = HUAN_F.toMap(task.getTag());
            Log.e(TAG, "error:" + e.getMessage());
            resetCurrentChapter(FinishedStatus_unfinished,chapterMap);
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

}
