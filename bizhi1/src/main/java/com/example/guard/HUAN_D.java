/*
 * Holds the app's shared display helpers, layout constants and the string keys and file-name
 * templates used elsewhere. The static fields rootApp and rootActivity are shared state that must
 * be assigned before any size helper runs. Every pixel conversion goes through one lazily cached
 * density in scale. The screen, view and status-bar measurements all return dp values built on
 * PX2DP, and FRAME goes the other way through DP2PX. The one exception is topSafeareaHeight, which
 * returns the raw pixel inset.
 */
package com.example.guard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * 默认值
 */
public class HUAN_D {

	/**
	 * rootApp supplies the Resources read by every size helper, and rootActivity supplies the
	 * window read by topSafeareaHeight; calling those helpers before these are set fails on a null
	 * reference.
	 */
	public static Activity rootActivity;
	public static Application rootApp;
	public final static double DEBUG_inmobiIDP =30;
	public static Activity curActivity;
	
	/**
	 * Unlike its neighbours this height is not final, so any code can change it at runtime.
	 */
	public static int HEIGHT_TABBAR =50;
	public static final int HEIGHT_NAVBAR =44;
	public static final int HEIGHT_CELL44 =44;
	public static final int HEIGHT_BUTTON =44;
	public static final int HEIGHT_FOOTER =50;

	static public final String kYou ="有声";
	static public final String kXiao ="小说";
	public static final int BookTypeYou = 1;
	public static final int BookTypeXiao = 3;
	public static final int BookTypeRadio = 4;
	public static final String KEY_BOOK = "KEY_BOOK";
	public static final String KEY_BOOK_ID = "ID";
	/**
	 * Evaluates to 28800.
	 */
	public static final int kRefreshFrequency = 3600*8;
	public static final String kBookType = "bookType";
	public static final String kBookDetailOtherSource = "kBookDetailOtherSource";
	public static final String KEY_CHAPTER_BEGIN = "begin";
	public static final String KEY_CHAPTER = "chapterDicString";
	public static final String TMP_topicStamp = "TMP_topicStamp";
	public static final String IMEA_ADTIMES = "IMEA_ADTIMES";

	public static String KEY_CHECKED_CHAPTER ="KEY_CHECKED_CHAPTER";
	public static String KEY_allCheckedCnts ="allCheckedCnts";
	public final static String kXiaoDownloadedChapterTitles ="kXiaoDownloadedChapterTitles";
	public static final String kYouRefreshHotkeyTimestamp ="kYouRefreshHotkeyTimestamp";
	public static final String kYouRefreshMode2Timestamp ="kYouRefreshMode2Timestamp";
	public static final String kXiaoRefreshHotkeyTimestamp ="kXiaoRefreshHotkeyTimestamp";
	public static final String kXiaoSPBookMark="bookMark";
	public static final String kXiaoBookmarkStr= "kXiaoBookmarkStr";
	
	/**
	 * Cached display density; 0 means not yet read, and the first PX2DP or DP2PX call fills it.
	 */
	public static double scale = 0 ;

	/**
	 * Cached status bar height in dp; 0 means unknown, and only a positive lookup result is
	 * stored.
	 */
	private static int HEIGHT_STATUSBAR = 0;
	/**
	 * These templates hold %s placeholders for the caller to fill; FILE_chapterDic and
	 * FILE_YOU_mine_mp3 take two values and include a directory part.
	 */
	public static final String FILE_bookDic ="FILE_%s_bookDic.json";
	public static final String FILE_chapterDic ="FILE_ChapterArr_%s/FILE_Chapter_%s_Dic.json";
	public static final String FILE_finishedDic ="FILE_%s_finishedDic.json";
	public static final String FILE_finishArrDic ="FILE_finishArrDic.json";
	public static final String FILE_favoriteArr ="FILE_favoriteArr.json";
	public static final String FILE_fontArrDic ="FILE_fontArrDic20150324.json";
	public static final String FILE_topicDic ="FILE_topicDic20150324.json";
	public static final String FILE_uploadArr ="FILE_uploadArr.json";
	public static final String FILE_IMEADic ="FILE_IMEADic.json";
	public static final String FILE_chat ="FILE_chat.json";
	
	public static final String FILE_YOU_mine_mp3 ="FILE_SrcArr_%s/FILE_%s.mp3";
	public static final String FILE_YOU_categoryDic ="FILE_YOU_%s_categoryDic.json";
	public static final String FILE_YOU_mode1Dic ="FILE_YOU_mode1Dic.json";
	public static final String FILE_YOU_mode2Dic ="FILE_YOU_mode2Dic.json";
	public static final String FILE_YOU_h5Player ="FILE_YOU_h5Player.json";

	public static final String FILE_XIAO_sortedMineMemuArr ="FILE_XIAO_sortedMineMemuArr.json";
	public static final String FILE_XIAO_customMemuArr ="FILE_XIAO_customMemuArr.json";
	public static final String FILE_XIAO_MINE_CATEGORY_ARR_FMT ="FILE_XIAO_MINE_CATEGORY_%s_Arr.json";
	public static final String FILE_XIAO_markArrDic="FILE_XIAO_markArrDic.json";
	public static final String FILE_XIAO_readedArrDic="FILE_XIAO_readedArrDic.json";
	public static final String FILE_keysDic="FILE_keysDic_20130117.json";
	public static final String FILE_YOU_hotKeyArr="FILE_YOU_hotKeyArr.json";
	public static final String FILE_YOU_searchHistoryArr="FILE_YOU_searchHistoryArr.json";
	public static final String FILE_JS ="JS_20140815_%s.data";

	public static final String PID = "20180101";
	public static final String SERVER ="server.example";
	public static final String KEY_PREFERENCE_AUTO_PLAY = "KEY_PREFERENCE_AUTO_PLAY";
	public static final String KEY_PREFERENCE_StopPlayOnHeadsetPullOut = "KEY_PREFERENCE_StopPlayOnHeadsetPullOut";
	
	public static final String KEY_PREFERENCE_MODE = "KEY_PREFERENCE_MODE";
	public static final String KEY_PREFERENCE_USE_FANTI = "KEY_PREFERENCE_USE_FANTI";
	public static final String FILE_voiceDic = "FILE_voiceDic.json";
	public static final String KEY_PREFERENCE_ALLOW_REMOTE_CONTROL = "KEY_PREFERENCE_ALLOW_REMOTE_CONTROL";
	public static final String kXiaoMineDownloaded = "下载完成";
	public static final String kXiaoMineDownloading = "正在下载";
	public static final String kXiaoMineHistory = "历史记录";
	public static final String kXiaoMineBookmark = "我的书签";
	public static final String kXiaoMineUpload = "电脑上传";
	public static final String kXiaoMineFavorite ="我的收藏";

	/**
	 * Divides by density and adds 0.5 before the int cast, which rounds to nearest for positive
	 * input: at density 2.0, 75 px gives 37.5 + 0.5 = 38 dp; negative input truncates toward zero
	 * instead.
	 */
	public static int PX2DP(double px)
    {
		if (scale == 0) {
			scale = rootApp.getApplicationContext().getResources()
					.getDisplayMetrics().density;
		}
		return (int) (px / scale + 0.5);
	}
	
	/**
	 * Inverse of PX2DP with the same +0.5 rounding: at density 2.0, 44 dp gives 88 px, and at
	 * density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
	 */
	public static int DP2PX(double dp) {
		if (scale == 0) {
			scale = rootApp.getApplicationContext().getResources()
					.getDisplayMetrics().density;
		}
		return (int) (dp * scale + 0.5);
	}

	/**
	 * Screen width from the display metrics, converted to dp.
	 */
	public static int WIDTH_SCREEN() {
		android.util.DisplayMetrics dm = rootApp.getResources()
				.getDisplayMetrics();
		return PX2DP(dm.widthPixels);
	}

	/**
	 * Only on SDK levels above O_MR1 is the status bar height added to the metric height; older
	 * levels return the converted metric value alone.
	 */
	public static int HEIGHT_SCREEN() {
		android.util.DisplayMetrics dm = rootApp.getResources()
				.getDisplayMetrics();
		int a = HUAN_D.PX2DP(dm.heightPixels);
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.O_MR1) {
			a+=HUAN_D.HEIGHT_STATUSBAR();
		}
		return a;
	}
	/**
	 * Returns the top inset in pixels, not dp; the annotation does not check the SDK level, so
	 * callers must be on API 28 or later.
	 */
	@TargetApi(Build.VERSION_CODES.P)
	public static int topSafeareaHeight(){

		WindowInsets windowInsets=rootActivity.getWindow().getDecorView().getRootWindowInsets();
		DisplayCutout cutout = windowInsets.getDisplayCutout();
		// devices without a cutout report none
		return cutout == null? 0 : cutout.getSafeInsetTop();
	}
	/**
	 * Looks up the platform "status_bar_height" dimension, converts it to dp and caches it when
	 * positive, so later calls skip the lookup.
	 */
	public static int HEIGHT_STATUSBAR() {
		if (HEIGHT_STATUSBAR == 0) {
			int resourceId = rootApp.getApplicationContext().getResources()
					.getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				try {
					int a = rootApp.getApplicationContext().getResources()
							.getDimensionPixelSize(resourceId);
					a = PX2DP(a);
					if (a > 0) 
					{
						HEIGHT_STATUSBAR = a;
					}
				} catch (Exception e) {
					HUAN_F.log(e.getLocalizedMessage());
				}
			}
		}
		// If the lookup found nothing or failed, 24 is returned without being cached, so the
		// lookup runs again on the next call.
		if (HEIGHT_STATUSBAR <= 0) {
			return 24 ;
		}
		return HEIGHT_STATUSBAR;
	}

	/**
	 * Uses the laid-out width, falling back to the layout params when the view is not yet
	 * measured; MATCH_PARENT (-1) at density 2.0 gives -0.5 + 0.5 = 0, so it comes back as 0.
	 */
	public static int WIDTH(View view) {
		int a = PX2DP(view.getWidth());
		if (a <= 0) {
			if (view.getLayoutParams() != null) {
				a = PX2DP(view.getLayoutParams().width);
			}
		}
		return a;
	}

	/**
	 * Same fallback as WIDTH, applied to height.
	 */
	public static int HEIGHT(View view) {
		int a = PX2DP(view.getHeight());
		if (a <= 0) {
			if (view.getLayoutParams() != null) 
			{
				a = PX2DP(view.getLayoutParams().height);
			}
		}
		return a;
	}

	/**
	 * Converts a dp rectangle to FrameLayout params, with x and y placed as left and top margins:
	 * at density 2.0, FRAME(10, 20, 100, 44) gives a 200x88 px view at margins 20 and 40.
	 */
	public static FrameLayout.LayoutParams FRAME(double x, double y, double w, double h) {
		x = DP2PX(x);
		y = DP2PX(y);
		w = DP2PX(w);
		h = DP2PX(h);
		FrameLayout.LayoutParams a = new FrameLayout.LayoutParams((int) w, (int) h);
		a.leftMargin = (int) x;
		a.topMargin = (int) y;
		return a;
	}
}
