/*
 * A frame view that shows one image named by a source string. It uses an existing local file if
 * there is one, otherwise it hands the source to a HUAN_DataTask and caches the returned bytes.
 * setWithsrc resets state, shows a default drawable or a small spinner, and checks for a local
 * file on a background thread. It then posts back to mainHandler to either display the file with
 * Glide or download it. A failure retries once automatically, using the second ",,"-separated part
 * of src. A second failure deletes the cached files, shows a full-size retry button and reports
 * false through finishedBlock; a successful display reports true. cancel runs before every load
 * and on detach, and clears pending posts, the spinner, the retry button and the data task.
 */
package com.telvivia.bizhi1.pub.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataTask;
import com.example.guard.HUAN_F;

/**
 图片加载控件
 */
public class HUAN_ImgLoadView extends FrameLayout {

    /**
     * Called when the view is tapped, or when the retry button is pressed.
     */
    public interface SingleTouchBlock {
        void singleTouch(HUAN_ImgLoadView loadView);
    }

    /**
     * Receives the outcome of a load: true after Glide shows the image, false after the automatic
     * retry has also failed.
     */
    public interface FinishedBlock {
        void finished(HUAN_ImgLoadView loadView, boolean isOK);
    }

    /**
     * The spinner is created lazily, only when a load starts without a default image, and is
     * reused afterwards.
     */
    public ProgressBar activity;
    public FrameLayout rootScrollView;
    public ImageView imageView;
    public Button retryBtn;

    public SingleTouchBlock singleTouchBlock;
    public FinishedBlock finishedBlock;

    private HUAN_DataTask getImgData;
    public String src;//加载来源
    /**
     * Used as the cache file name in downloads only when it contains "/"; otherwise src itself is
     * the name.
     */
    public String selfName;//存本地名
    public String defaultImgName;//默认图片名
    /**
     * 0 on a fresh load and 1 after the automatic retry; at 1, downloadImg switches to the second
     * ",," part of src.
     */
    public int retryTimes;
    /**
     * Created on the constructing thread, normally the UI thread, so posted results run where
     * views may be touched.
     */
    Handler mainHandler = new Handler();

    //生成ImageView
    public HUAN_ImgLoadView(Context context) {
        this(context,null);
    }

    public HUAN_ImgLoadView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public HUAN_ImgLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HUAN_ImgLoadView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The image sits in an inner frame whose size is set in onLayout, not here.
        rootScrollView = new FrameLayout(getContext());
        HUAN_F.addView(rootScrollView, this);

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        HUAN_F.addView(imageView,rootScrollView);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point p = new Point(HUAN_D.PX2DP(event.getX()),HUAN_D.PX2DP(event.getY()));
                // Returning true claims the gesture so the ACTION_UP reaches this listener; with
                // no block set, touches pass through untouched.
                if (HUAN_ImgLoadView.this.singleTouchBlock!=null){
                    if (event.getAction()== MotionEvent.ACTION_UP){
                        HUAN_ImgLoadView.this.singleTouchBlock.singleTouch(HUAN_ImgLoadView.this);
                    }
                    HUAN_ImgLoadView.this.performClick();
                    return true;
                }

                return false;
            }
        });

    }


    public void cancel(){
        // Drops every pending runnable on this handler, so a result posted by an earlier load does
        // not land after a newer one starts.
        mainHandler.removeCallbacksAndMessages(null);

        HUAN_F.delView(activity);
        HUAN_F.delView(retryBtn);

        if (getImgData!=null) getImgData.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right,bottom);

        if (changed){

            int w = HUAN_D.PX2DP(getWidth());
            int h = HUAN_D.PX2DP(getHeight());

            rootScrollView.setLayoutParams(HUAN_D.FRAME(0,0,w,h));
            imageView.setLayoutParams(HUAN_D.FRAME(0,0,HUAN_D.WIDTH(rootScrollView),HUAN_D.HEIGHT(rootScrollView)));

            if (activity!=null){
                // Centers a 30-unit spinner; for example, a 200-wide, 100-high frame gives it an
                // origin of (85, 35).
                activity.setLayoutParams(HUAN_D.FRAME((HUAN_D.WIDTH(rootScrollView)-30)/2,(HUAN_D.HEIGHT(rootScrollView)-30)/2,30,30));
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    //数据来源是 本地://或者HTTP
    public void setWithsrc(String src, final  String defaultImgname){
        // An empty src only shows the default drawable; it does not cancel the running load or
        // reset retry state.
        if (HUAN_F.len(src)==0){
            HUAN_F.log("setWithsrc:src不能为空");
            if (HUAN_F.len(defaultImgname)>0){

                //技巧搞的R。drawable...动态获取
                Glide.with(this.getContext().getApplicationContext()).load(HUAN_F.toInt(defaultImgname)).into(imageView);
            }
            return;
        }
        retryTimes = 0;

        this.src = src;
        defaultImgName = defaultImgname;

        // Cancels before starting so an earlier task, spinner or retry button cannot outlive the
        // new request.
        cancel();

        if (HUAN_F.len(defaultImgname)>0){
            Glide.with(this.getContext().getApplicationContext()).load(HUAN_F.toInt(defaultImgname)).into(imageView);
        }else {
            if (activity==null){
                activity = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleSmall);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(HUAN_D.DP2PX(30),HUAN_D.DP2PX(30),Gravity.CENTER);
                activity.setLayoutParams(params);

            }
            HUAN_F.addView(activity, rootScrollView);
            imageView.setImageBitmap(null);
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                // File checks run off the UI thread. src wins if it exists as a file, then
                // selfName; otherwise the lookup gets null.
                String fullpath = HUAN_F.isExist(src)?src:(HUAN_F.isExist(HUAN_ImgLoadView.this.selfName)?HUAN_ImgLoadView.this.selfName:null);
                final String filePath=HUAN_F.getFilePath(fullpath);
                // Posted back because the view and Glide calls below must run on the handler's
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (HUAN_F.len(filePath)>0){
                            HUAN_ImgLoadView.this.getDataFinished(filePath);
                        }else{
                            HUAN_ImgLoadView.this.downloadImg(src);
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * The button passes itself so the tap also reaches singleTouchBlock; the automatic retry
     * passes null and skips it. A manual retry goes through setWithsrc, so retryTimes is reset and
     * another automatic retry is allowed.
     */
    public void touchretryBtn(Button recognizer){
        setWithsrc(src, defaultImgName);

        if(recognizer!=null && singleTouchBlock!=null){
            singleTouchBlock.singleTouch(this);
        }
    }


    //点击重试 or 下载
    void downloadImg(String src){
        String str = src;
        // On the automatic retry a src of "a,,b" fetches "b"; a src without ",," is fetched
        // unchanged.
        if (retryTimes>0){
            String[] strarr = HUAN_F.split(",,",src);
            if (strarr.length>1) {
                str = HUAN_F.getStr(HUAN_F.split(",,",src),1);
            }
        }

        if (getImgData!=null){
            getImgData.cancel();
        }
        getImgData = new HUAN_DataTask(str);
        getImgData.finishedBlock = new HUAN_DataTask.DataTaskFinishedBlock() {
            @Override
            public void finished(final HUAN_DataTask theDataTask, byte[] filedata) {

                if (HUAN_F.len(filedata) >0){
                    String name = null;
                    if (HUAN_F.getIdx(selfName,"/")>=0){
                        name = selfName;
                    }else {
                        name = HUAN_ImgLoadView.this.src;
                    }
                    // An existing file is kept, and the bytes are discarded rather than
                    // overwriting it.
                    if(!HUAN_F.isExist(name)) HUAN_F.write(name,filedata);

                    final String filePath=HUAN_F.getFilePath(name);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HUAN_ImgLoadView.this.getDataFinished(filePath);//显示加载完成的图片
                        }
                    });



                }else {
                    // An empty or missing payload counts as failure, and the task's error is
                    // forwarded on the UI thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HUAN_ImgLoadView.this.getImageFailed(theDataTask .error);
                        }
                    });

                }

            }
        };



    }

    void getDataFinished(final String filePath){

        // Returns without loading when there is no context.
        if (getContext()==null){
            return;
        }

        Glide.with(this.getContext().getApplicationContext()).load(filePath).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (e==null){
                    HUAN_ImgLoadView.this.getImageFailed(new Error("未知错误"));
                }else {
                    HUAN_ImgLoadView.this.getImageFailed(new Error(e.getMessage()));
                }

                // Returning false lets Glide also run its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Removes the spinner and any retry button now that the image is showing.
                HUAN_ImgLoadView.this.cancel();
                if (HUAN_ImgLoadView.this.finishedBlock!=null)HUAN_ImgLoadView.this.finishedBlock.finished(HUAN_ImgLoadView.this,true);
                return false;
            }
        }).into(imageView);

    }

    void getImageFailed(Error error){
        // The retry button is built once; its text size is a tenth of the frame width, for example
        // 20 for a width of 200.
        if (this.retryBtn==null){
            this.retryBtn = new Button(this.getContext());
            this.retryBtn.setBackgroundColor(Color.WHITE);
            this.retryBtn.setTextColor(Color.GRAY);
            this.retryBtn.setTextSize(HUAN_D.WIDTH(this.rootScrollView)/10.0F);
            this.retryBtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            this.retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    touchretryBtn(HUAN_ImgLoadView.this.retryBtn);
                }
            });
        }
        // First failure: the reload resets retryTimes to 0, the increment sets it to 1, and the
        // posted download then sees 1.
        if (this.retryTimes==0){
            touchretryBtn(null);
            retryTimes ++;
        }else {
            HUAN_F.log(error.getMessage()+",src为"+HUAN_ImgLoadView.this.src);
            //错误
            HUAN_F.rm(this.selfName);
            HUAN_F.rm(this.src);
            cancel();

            this.retryBtn.setLayoutParams(HUAN_D.FRAME(0 , 0 , HUAN_D.WIDTH(rootScrollView) , HUAN_D.HEIGHT(rootScrollView)));
            HUAN_F.addView(this.retryBtn,this.rootScrollView);

            this.retryBtn.setText("加载失败，点击重试");
            if (this.finishedBlock!=null) this.finishedBlock.finished(HUAN_ImgLoadView.this,false);
        }

    }


}
