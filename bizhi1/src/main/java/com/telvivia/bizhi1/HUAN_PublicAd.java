/*
 * Chooses between AdMob and InMobi for each ad style using remote config in HUAN_ABC, then places
 * a bottom banner, page-turn interstitials and a full-screen native launch ad. getAdInfo picks the
 * network, and the banner, interstitial and native entry points act on its result.
 * exceptBannerAdID lets a failed banner retry once on the other network. tryPages counts page
 * turns and decides when interstitials show and when they reload. curLaunchAdStatus stays START
 * while the launch ad is pending or on screen, and interstitials are held back during that time.
 * Delayed retries and the skip countdown run through a main-looper Handler. addInterstitial
 * preloads both interstitials so later page turns can find one ready.
 */
package com.telvivia.bizhi1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.example.guard.HUAN_ABC;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_F;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HUAN_PublicAd {
	/**
	 * Created on first use by shared() and kept for the life of the process.
	 */
	private static HUAN_PublicAd aPublicAd;
	/**
	 * Ad style codes are offsets from 10000, so Banner, Interstitial and Native are 10001, 10002
	 * and 10003.
	 */
	public static final int ADSTYLE_UNKNOWN = 10000;
	public static final int ADSTYLE_Banner = ADSTYLE_UNKNOWN + 1;
	public static final int ADSTYLE_Interstitial = ADSTYLE_UNKNOWN + 2;
	public static final int ADSTYLE_Native = ADSTYLE_UNKNOWN + 3;
	/**
	 * Launch ad states are offsets from 20000. The field below starts at 0, which is neither START
	 * nor END.
	 */
	public static final int LAUNCHAD_STATUS_UNKNOWN = 20000;
	public static final int LAUNCHAD_STATUS_START = LAUNCHAD_STATUS_UNKNOWN + 1;
	public static final int LAUNCHAD_STATUS_END = LAUNCHAD_STATUS_UNKNOWN + 2;
	/**
	 * Static state shared with the native launch flow. It is set to START when an InMobi launch ad
	 * is requested. It is set to END on load failure, when the countdown finishes, or when no
	 * launch ad can be shown. mayShowFullScreenAd checks it.
	 */
	public static int curLaunchAdStatus;
	/**
	 * Bound to the main looper, so polling retries and countdown ticks run on the UI thread where
	 * views are touched.
	 */
	private Handler mainHandler;

	private HUAN_PublicAd() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static HUAN_PublicAd shared() {
		if (aPublicAd == null) {
			aPublicAd = new HUAN_PublicAd();
		}
		return aPublicAd;
	}
	
	//===========================
	public String exceptBannerAdID;
	/**
	 * The config holds maps named "admobID" and "inmobi5ID". In each map, the key identifier gives
	 * the combined ID string and identifier+"_P" gives a percent. For interstitial or native
	 * styles, the "_i" or "_n" map replaces the generic one only when it holds a non-empty ID for
	 * this identifier. The result map carries adStyle, adSource and the adID of the chosen
	 * network.
	 */
	public Map getAdInfo(String exceptAdID, int adStyle) {
		Map publicParamDicM = HUAN_ABC.shared().publicParamDicM;
		String identifier = HUAN_ABC.shared().identifier;
		// Math.random() is in [0,1), so 1 + random*100 lies in [1,101) and the cast gives an
		// integer from 1 to 100.
		long rndNum = (long)(1 + (Math.random() * 100));
		String key = identifier + "_P";
		String adSource = "admob";
		String admobID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "admobID"), identifier);
		long admobPercent = HUAN_F.getInt(HUAN_F.getMap(publicParamDicM, "admobID"), key);
		if ((adStyle == ADSTYLE_Interstitial) && (HUAN_F.len(HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "admobID_i"), identifier)) > 0)) {
			admobID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "admobID_i"), identifier);
			admobPercent = HUAN_F.getInt(HUAN_F.getMap(publicParamDicM, "admobID_i"), key);
		}
		if ((adStyle == ADSTYLE_Native) && (HUAN_F.len(HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "admobID_n"), identifier)) > 0)) {
			admobID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "admobID_n"), identifier);
			admobPercent = HUAN_F.getInt(HUAN_F.getMap(publicParamDicM, "admobID_n"), key);
		}
		String inmobiID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "inmobi5ID"), identifier);
		double inmobiPercent = HUAN_F.getInt(HUAN_F.getMap(publicParamDicM, "inmobi5ID"), key);
		if ((adStyle == ADSTYLE_Interstitial) && (HUAN_F.len(HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "inmobi5ID_i"), identifier)) > 0)) {
			inmobiID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "inmobi5ID_i"), identifier);
			inmobiPercent = HUAN_F.getInt(HUAN_F.getMap(publicParamDicM, "inmobi5ID_i"), key);
		}
		if ((adStyle == ADSTYLE_Native) && (HUAN_F.len(HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "inmobi5ID_n"), identifier)) > 0)) {
			inmobiID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "inmobi5ID_n"), identifier);
			inmobiPercent = HUAN_F.getInt(HUAN_F.getMap(publicParamDicM, "inmobi5ID_n"), key);
		}
		// Only the InMobi percent decides the draw. With inmobiPercent 30, draws 1 to 30 choose
		// InMobi, about 30% of calls. With 0, InMobi never wins the draw. With 100, it always
		// does.
		if (rndNum <= inmobiPercent) {
			adSource = "inmobi";
		}
		// These overrides run after the draw. An excluded or empty AdMob ID forces InMobi. An
		// excluded or empty InMobi ID then forces AdMob, and because that check runs last it wins
		// when both apply. For example, if both IDs are empty, the result is "admob" with an empty
		// adID, and callers stop at their length check.
		if (admobID.equals(exceptAdID) || HUAN_F.len(admobID) == 0) {
			adSource = "inmobi";
		}
		if (inmobiID.equals(exceptAdID) || HUAN_F.len(inmobiID) == 0) {
			adSource = "admob";
		}
		Map adInfo = new HashMap();
		adInfo.put("adStyle", adStyle);
		adInfo.put("adSource", adSource);
		if (adSource.equals("admob")) {
			adInfo.put("adID", admobID);
		} else {
			adInfo.put("adID", inmobiID);
		}
		return adInfo;
	}
	
	//===========================
	private AdView admobView;
	private double adViewBottomY;
	private InMobiBanner inmobiView;
	private View adView;
	/**
	 * Puts one banner centred horizontally with its bottom edge at adViewBottomY inside the
	 * current activity's selfview. The Y value is kept in a field so a failure retry can reuse it.
	 */
	public void addAdViewWithBottomY(double adViewBottomY) {
		this.adViewBottomY = adViewBottomY;
		Map adInfo = getAdInfo(exceptBannerAdID, ADSTYLE_Banner);
		HUAN_F.log("adInfo:" + HUAN_F.toJsonStr(adInfo));
		String adSource = HUAN_F.getStr(adInfo, "adSource");
		String adID = HUAN_F.getStr(adInfo, "adID");
		// An ID shorter than two characters counts as not configured. Every caller in this class
		// uses the same threshold.
		if (HUAN_F.len(adID) < 2) {
			return;
		}
		// If the connectivity lookup throws, the error is logged and activeNetwork stays null,
		// which is handled as offline.
		NetworkInfo activeNetwork = null;
		try {
			ConnectivityManager connectManager = (ConnectivityManager) HUAN_App.rootApp.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetwork = connectManager.getActiveNetworkInfo();
		} catch (Exception e) {
			HUAN_F.log(e.getLocalizedMessage());
		}
		boolean isConnected = (activeNetwork != null) && (activeNetwork.isAvailable());
		if (!isConnected) {
			return;
		}
		// Detaches the previous banner of either network so that only one banner sits in the
		// layout.
		if (adView != null) {
			HUAN_F.delView(adView);
		}
		if ("admob".equals(adSource)) {
			// ca-app-pub-xxxx~xxxx,,ca-app-pub-xxxx/xxxx
			final String admobID = adID.replaceAll(",,.*", ""); // ca-app-pub-xxxx~xxxx
			final String adUnitID = adID.replaceAll(".*,,", ""); // ca-app-pub-xxxx/xxxx
			// admobView is only nulled just before it is replaced, so it stays non-null after the
			// first AdMob banner and initialization runs only once.
			if (admobView == null) {
				MobileAds.initialize(HUAN_App.rootApp, admobID);
			}
			if (admobView != null) {
				admobView.destroy();
				admobView = null;
			}
			admobView = new AdView(HUAN_App.rootApp.curActivity);
			AdSize adSize = AdSize.BANNER;
			admobView.setAdSize(adSize);
			// x = (screen width − banner width) / 2 and y = bottomY − banner height. For a 320×50
			// banner, a screen width of 360 and bottomY 600, the frame is at (20, 550).
			admobView.setLayoutParams(HUAN_D.FRAME((HUAN_D.WIDTH_SCREEN() - admobView.getAdSize().getWidth()) / 2.0, adViewBottomY - admobView.getAdSize().getHeight(), admobView.getAdSize().getWidth(), admobView.getAdSize().getHeight()));
			admobView.setAdUnitId(adUnitID);
			HUAN_F.addView(admobView, HUAN_App.rootApp.curActivity.selfview);
			AdRequest adRequest = new AdRequest.Builder().build();
			admobView.loadAd(adRequest);
			admobView.setAdListener(new AdListener() {
				public void onAdLoaded() {
					super.onAdLoaded();
					HUAN_F.log("admobView succeeded.");
					// A success clears the exclusion, so later calls may draw either network
					// again.
					exceptBannerAdID = null;
				}

				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					HUAN_F.log("admobView failed.");
					// The retry happens at most once in a row. The failed ID is stored and
					// getAdInfo then steers to the other network. If that also fails,
					// exceptBannerAdID is already set, so the chain stops, and it stays set until
					// some banner loads.
					if (exceptBannerAdID == null) {
						exceptBannerAdID = adID;
						addAdViewWithBottomY(HUAN_PublicAd.this.adViewBottomY);
					}
				}
			});
			adView = admobView;
		} else if ("inmobi".equals(adSource)) {
			// xxxx,,xxxx
			final String inmobiID = adID.replaceAll(",,.*", ""); // xxxx
			final long placementID = HUAN_F.toLong(adID.replaceAll(".*,,", "")); // xxxx
			if (inmobiView == null) {
				InMobiSdk.init(HUAN_App.rootApp, inmobiID);
			}
			// The old InMobi banner was already removed from the layout above. Here it is only
			// paused and its reference dropped.
			if (inmobiView != null) {
				inmobiView.pause();
				inmobiView = null;
			}
			inmobiView = new InMobiBanner(HUAN_App.rootApp.curActivity, placementID);
			// InMobi banners get a fixed 320×50 frame, centred, with the bottom at adViewBottomY.
			inmobiView.setLayoutParams(HUAN_D.FRAME((HUAN_D.WIDTH_SCREEN() - 320) / 2, adViewBottomY - 50, 320, 50));
			inmobiView.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
			HUAN_F.addView(inmobiView, HUAN_App.rootApp.curActivity.selfview);
			inmobiView.setListener(new BannerAdEventListener() {
				@Override
				public void onAdLoadSucceeded(InMobiBanner ad) {
					super.onAdLoadSucceeded(ad);
					HUAN_F.log("inmobiView succeeded.");
					exceptBannerAdID = null;
				}

				@Override
				public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
					super.onAdLoadFailed(ad, status);
					HUAN_F.log("inmobiView failed." + status.getMessage());
					if (exceptBannerAdID == null) {
						exceptBannerAdID = adID;
						addAdViewWithBottomY(HUAN_PublicAd.this.adViewBottomY);
					}
				}

				@Override
				public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
					super.onAdClicked(ad, params);
					HUAN_F.log("inmobiView onAdClicked");
				}

				@Override
				public void onAdDisplayed(InMobiBanner ad) {
					super.onAdDisplayed(ad);
					HUAN_F.log("inmobiView onAdDisplayed");
				}

				@Override
				public void onAdDismissed(InMobiBanner ad) {
					super.onAdDismissed(ad);
					HUAN_F.log("inmobiView onAdDismissed");
				}

				@Override
				public void onUserLeftApplication(InMobiBanner ad) {
					super.onUserLeftApplication(ad);
					HUAN_F.log("inmobiView onUserLeftApplication");
				}

				@Override
				public void onRewardsUnlocked(InMobiBanner ad, Map<Object, Object> rewards) {
					super.onRewardsUnlocked(ad, rewards);
					HUAN_F.log("inmobiView onRewardsUnlocked");
				}
			});
			// adView is recorded so the next call can remove this banner before adding a new one.
			inmobiView.load();
			adView = inmobiView;
		}
	}
	
	//===========================
	private InterstitialAd admobInterstitial;
	/**
	 * Set in onAdOpened and cleared in onAdClosed. While true, reloading waits so the shown ad is
	 * not replaced.
	 */
	private boolean admobInterstitialOpening;
	private InMobiInterstitial inmobiInterstitial;
	/**
	 * InMobi counterpart, set on display and cleared on dismiss.
	 */
	private boolean inmobiInterstitialOpened;
	/**
	 * curPage is the tryPages value when the call was made. While the page count has not moved, or
	 * the ad is still open, the call re-posts itself every 3 s. Only after the user turns a page
	 * does it build and load a fresh interstitial. A call with 0 before any page turn waits until
	 * tryPages reaches 1.
	 */
	private void addAdmobInterstitial(final long curPage) {
		// Example: an ad shown at page 5 whose close event never arrives is treated as closed from
		// page 9 on, since 9 − 5 = 4 > 3.
		if ((tryPages - curPage) > 3) { // 翻过3页仍未关闭，视为广告未打开
			admobInterstitialOpening = false;
		}
		if ((tryPages == curPage) || admobInterstitialOpening) {
			mainHandler.postDelayed(new Runnable() {
				@Override public void run() {
					addAdmobInterstitial(curPage);
				}
			}, 3000);
			return;
		}
		Map publicParamDicM = HUAN_ABC.shared().publicParamDicM;
		String identifier = HUAN_ABC.shared().identifier;
		// Reads the interstitial ID straight from "admobID_i", without the percent draw used by
		// getAdInfo.
		String adID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "admobID_i"), identifier);
		if (HUAN_F.len(adID) < 2) {
			return;
		}
		// ca-app-pub-xxxx~xxxx,,ca-app-pub-xxxx/xxxx
		String admobID = adID.replaceAll(",,.*", ""); // ca-app-pub-xxxx~xxxx
		String adUnitID = adID.replaceAll(".*,,", ""); // ca-app-pub-xxxx/xxxx
		if (admobInterstitial == null) {
			MobileAds.initialize(HUAN_App.rootApp, admobID);
		}
		// The previous ad object is simply replaced. Nothing here destroys it.
		if (admobInterstitial != null) {
			admobInterstitial = null;
		}
		admobInterstitial = new InterstitialAd(HUAN_App.rootApp);
		admobInterstitial.setAdUnitId(adUnitID);
		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		admobInterstitial.loadAd(adRequest);
		admobInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				HUAN_F.log("admobInterstitial onAdLoaded.");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				HUAN_F.log("admobInterstitial onAdFailedToLoad.");
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				HUAN_F.log("admobInterstitial onAdClosed.");
				admobInterstitialOpening = false;
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				HUAN_F.log("admobInterstitial onAdLeftApplication.");
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				HUAN_F.log("admobInterstitial onAdOpened.");
				admobInterstitialOpening = true;
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
				HUAN_F.log("admobInterstitial onAdClicked.");
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
				HUAN_F.log("admobInterstitial onAdImpression.");
			}
		});
	}
	
	/**
	 * Same deferral and reload rules as the AdMob version, using the InMobi displayed/dismissed
	 * flag and the "inmobi5ID_i" config.
	 */
	private void addInmobiInterstitial(final long curPage) {
		if ((tryPages - curPage) > 3) { // 翻过3页仍未关闭，视为广告未打开
			inmobiInterstitialOpened = false;
		}
		if ((tryPages == curPage) || inmobiInterstitialOpened) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					addInmobiInterstitial(curPage);
				}
			}, 3000);
			return;
		}
		Map publicParamDicM = HUAN_ABC.shared().publicParamDicM;
		String identifier = HUAN_ABC.shared().identifier;
		String adID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "inmobi5ID_i"), identifier);
		if (HUAN_F.len(adID) < 2) {
			return;
		}
		// xxxx,,xxxx
		final String inmobiID = adID.replaceAll(",,.*", ""); // xxxx
		// The text after the last ",," is parsed as the numeric placement ID.
		final long placementID = HUAN_F.toLong(adID.replaceAll(".*,,", "")); // xxxx
		if (inmobiInterstitial == null) {
			InMobiSdk.init(HUAN_App.rootApp, inmobiID);
		}
		if (inmobiInterstitial != null) {
			inmobiInterstitial = null;
		}
		inmobiInterstitial = new InMobiInterstitial(HUAN_App.rootApp, placementID, new InterstitialAdEventListener() {
			@Override
			public void onAdLoadSucceeded(InMobiInterstitial ad) {
				super.onAdLoadSucceeded(ad);
				HUAN_F.log("inmobiInterstitial onAdLoadSucceeded.");
			}

			@Override
			public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
				super.onAdLoadFailed(ad, status);
				HUAN_F.log("inmobiInterstitial onAdLoadFailed." + status.getMessage());
			}

			@Override
			public void onAdReceived(InMobiInterstitial ad) {
				super.onAdReceived(ad);
				HUAN_F.log("inmobiInterstitial onAdReceived.");
			}

			@Override
			public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params) {
				super.onAdClicked(ad, params);
				HUAN_F.log("inmobiInterstitial onAdClicked," + params.size());
			}

			@Override
			public void onAdWillDisplay(InMobiInterstitial ad) {
				super.onAdWillDisplay(ad);
				HUAN_F.log("inmobiInterstitial onAdWillDisplay.");
			}

			@Override
			public void onAdDisplayed(InMobiInterstitial ad) {
				super.onAdDisplayed(ad);
				HUAN_F.log("inmobiInterstitial onAdDisplayed.");
				inmobiInterstitialOpened = true;
			}

			@Override
			public void onAdDisplayFailed(InMobiInterstitial ad) {
				super.onAdDisplayFailed(ad);
				HUAN_F.log("inmobiInterstitial onAdDisplayFailed.");
			}

			@Override
			public void onAdDismissed(InMobiInterstitial ad) {
				super.onAdDismissed(ad);
				HUAN_F.log("inmobiInterstitial onAdDismissed.");
				inmobiInterstitialOpened = false;
			}

			@Override
			public void onUserLeftApplication(InMobiInterstitial ad) {
				super.onUserLeftApplication(ad);
				HUAN_F.log("inmobiInterstitial onUserWillLeaveApplication.");
			}

			@Override
			public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
				super.onRewardsUnlocked(ad, rewards);
				HUAN_F.log("inmobiInterstitial onRewardsUnlocked," + rewards.size());
			}
		});
		inmobiInterstitial.load();
	}
	
	//===========================
	public void addInterstitial() {
		if (admobInterstitial == null) {
			addAdmobInterstitial(0);
		}
		if (inmobiInterstitial == null) {
			addInmobiInterstitial(0);
		}
	}
	
	//===========================
	long tryPages = 0;
	/**
	 * Each call counts one page turn. An interstitial is due when tryPages % interval == 2, where
	 * the interval comes from "fullScreenAd" and is raised to at least 3. With interval 5, pages
	 * 2, 7, 12… qualify. With a missing or small value, pages 2, 5, 8… qualify.
	 */
	public void mayShowFullScreenAd() {
		tryPages += 1;
		long fullScreenAd = HUAN_F.getLong(HUAN_ABC.shared().publicParamDicM, "fullScreenAd");
		if (fullScreenAd < 3) { fullScreenAd = 3; }
		if ((tryPages % fullScreenAd) == 2) {
			// No interstitial is shown while the native launch ad is pending or on screen.
			if (curLaunchAdStatus == LAUNCHAD_STATUS_START) {
				return;
			}
			// Only adSource is used to set the preferred order. The ad shown is whichever
			// preloaded object is ready, not the adID returned here.
			Map adInfo = getAdInfo(null, ADSTYLE_Interstitial);
			HUAN_F.log("adInfo:" + HUAN_F.toJsonStr(adInfo));
			String adSource = HUAN_F.getStr(adInfo, "adSource");
			String adID = HUAN_F.getStr(adInfo, "adID");
			if (HUAN_F.len(adID) < 2) {
				return;
			}
			// The preferred network is shown if loaded, otherwise the other one, otherwise the
			// preferred one is loaded for next time. After a show, the reload is passed the
			// current tryPages, so it waits for the next page turn and for the ad to close.
			if ("admob".equals(adSource)) {
				if ((admobInterstitial != null) && (admobInterstitial.isLoaded() == true)) {
					admobInterstitial.show();
					addAdmobInterstitial(tryPages);
				} else if ((inmobiInterstitial != null) && (inmobiInterstitial.isReady() == true)) {
					inmobiInterstitial.show();
					addInmobiInterstitial(tryPages);
				} else {
					addAdmobInterstitial(tryPages);
				}
			} else {
				if ((inmobiInterstitial != null) && (inmobiInterstitial.isReady() == true)) {
					inmobiInterstitial.show();
					addInmobiInterstitial(tryPages);
				} else if ((admobInterstitial != null) && (admobInterstitial.isLoaded() == true)) {
					admobInterstitial.show();
					addAdmobInterstitial(tryPages);
				} else {
					addInmobiInterstitial(tryPages);
				}
			}
		}
	}
	
	//===========================
	private double nadReShowStartTime;
	public void addNative() {
		// Rate limit in HUAN_F.time() units. The start time is updated before the ID and network
		// checks, so a call that stops early still starts a new waiting interval.
		if ((HUAN_F.time() - nadReShowStartTime) < HUAN_ABC.shared().nadReShow) {
			return;
		}
		nadReShowStartTime = HUAN_F.time();
		Map adInfo = getAdInfo(null, ADSTYLE_Native);
		HUAN_F.log("adInfo:" + HUAN_F.toJsonStr(adInfo));
		String adSource = HUAN_F.getStr(adInfo, "adSource");
		String adID = HUAN_F.getStr(adInfo, "adID");
		if (HUAN_F.len(adID) < 2) {
			return;
		}
		NetworkInfo activeNetwork = null;
		try {
			ConnectivityManager connectManager = (ConnectivityManager) HUAN_App.rootApp.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetwork = connectManager.getActiveNetworkInfo();
		} catch (Exception e) {
			HUAN_F.log(e.getLocalizedMessage());
		}
		boolean isConnected = (activeNetwork != null) && (activeNetwork.isAvailable());
		if (!isConnected) {
			return;
		}
		// 移除
		if (HUAN_App.rootApp.nativeAdMapM != null) {
			// Clears every earlier launch ad, whose keys contain one of the two markers, along
			// with its view and its book entry, before requesting a new one.
			for (Object obj : HUAN_App.rootApp.nativeAdMapM.keySet()) {
				String key = HUAN_F.toString(obj);
				if ((key.matches(".*_LaunchGADNative_.*") || key.matches(".*_LaunchIMNative_.*"))) {
					removeNativeAd(key);
				}
			}
		}
		if ("admob".equals(adSource)) {
			String adKey = "_LaunchGADNative_";
			addLaunchNative(adKey);
		} else if ("inmobi".equals(adSource)) {
			String adKey = "_LaunchIMNative_";
			addLaunchNative(adKey);
		} else {
			// With no usable source, the status is ended so interstitials are not blocked.
			curLaunchAdStatus = LAUNCHAD_STATUS_END;
			HUAN_F.log("今后扩展");
		}
	}
	
	/**
	 * Removes one native ad from all three app maps. The bound view is detached from its parent,
	 * and an InMobiNative is destroyed before its entry is dropped.
	 */
	private void removeNativeAd(String adKey) {
		ViewGroup bindView = (ViewGroup)HUAN_F.get(HUAN_App.rootApp.nativeAdBindViewMapM, adKey);
		if (bindView != null) {
			HUAN_F.del(HUAN_App.rootApp.nativeAdBindViewMapM, adKey);
			HUAN_F.delView(bindView);
		}
		Object adObj = HUAN_F.get(HUAN_App.rootApp.nativeAdMapM, adKey);
		if (adObj != null) {
			if (InMobiNative.class.isInstance(adObj)) {
				InMobiNative inmobiNative = (InMobiNative)adObj;
				inmobiNative.destroy();
			}
			HUAN_F.del(HUAN_App.rootApp.nativeAdMapM, adKey);
		}
		HUAN_F.del(HUAN_App.rootApp.nativeAdBookDicMapM, adKey);
	}
	
	/**
	 * The first call creates the three shared maps and initializes InMobi with the part of the
	 * native ID before ",,". Later calls reuse both.
	 */
	private void addLaunchNative(String adKey) {
		Map publicParamDicM = HUAN_ABC.shared().publicParamDicM;
		String identifier = HUAN_ABC.shared().identifier;
		final String admobID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "admobID_n"), identifier);
		final String inmobiID = HUAN_F.getStr(HUAN_F.getMap(publicParamDicM, "inmobi5ID_n"), identifier);
		if (HUAN_App.rootApp.nativeAdMapM == null) {
			HUAN_App.rootApp.nativeAdMapM = new HashMap();
			HUAN_App.rootApp.nativeAdBookDicMapM = new HashMap();
			HUAN_App.rootApp.nativeAdBindViewMapM = new HashMap();
			InMobiSdk.init(HUAN_App.rootApp, inmobiID.replaceAll(",,.*", ""));
		}
		if ("_LaunchGADNative_".equals(adKey)) {
			// admob 原生广告暂不处理
		} else if ("_LaunchIMNative_".equals(adKey)) {
			curLaunchAdStatus = LAUNCHAD_STATUS_START;
			// xxxx,,xxxx
			long placementID = HUAN_F.toLong(inmobiID.replaceAll(".*,,", "")); // xxxx
			// The key has the form <millis>_LaunchIMNative_<placement>. It contains the marker
			// that addNative later matches when clearing old launch ads.
			final String curAdKey = String.format("%s%s%s", new Date().getTime(), adKey, placementID);
			InMobiNative inmobiNative = new InMobiNative(HUAN_App.rootApp, placementID, new NativeAdEventListener() {
				@Override
				public void onAdLoadSucceeded(@NonNull InMobiNative ad) {
					// The custom content is serialized to JSON and read back as a map. Its fields,
					// and those of "screenshots", sit in nested "nameValuePairs" maps.
					Object jsonObj = HUAN_F.toJsonObj(HUAN_F.toJsonStr(ad.getCustomAdContent()));
					Map nativeDic = HUAN_F.toMap(jsonObj);
					Map nativeDic2 = HUAN_F.getMap(nativeDic, "nameValuePairs");
					String adText = String.format("%s\n", HUAN_F.getStr(nativeDic2, "description"));
					Map imgDic = HUAN_F.getMap(nativeDic2, "screenshots");
					Map imgDic2 = HUAN_F.getMap(imgDic, "nameValuePairs");
					String adImgUrl = HUAN_F.getStr(imgDic2, "url");
					String adUUID = curAdKey;
					// Builds a record in the shape of a book entry. The description fills name,
					// time and chapterTitle, the ID is the MD5 of the landing URL, and the image
					// URL fills both src and src0.
					Map adBookDic = new HashMap();
					HUAN_F.set(adBookDic, "ID", HUAN_F.md5(HUAN_F.getStr(nativeDic2, "landingURL")));
					HUAN_F.set(adBookDic, "title", HUAN_F.getStr(nativeDic2, "title"));
					HUAN_F.set(adBookDic, "name", adText);
					HUAN_F.set(adBookDic, "time", adText);
					HUAN_F.set(adBookDic, "chapterTitle", adText);
					HUAN_F.set(adBookDic, "href", HUAN_F.getStr(nativeDic2, "landingURL"));
					HUAN_F.set(adBookDic, "rating", HUAN_F.getStr(nativeDic2, "rating"));
					HUAN_F.set(adBookDic, "src", adImgUrl);
					HUAN_F.set(adBookDic, "src0", adImgUrl);
					HUAN_F.set(adBookDic, "isVideo", HUAN_F.get(nativeDic2, "isVideo"));
					HUAN_F.set(adBookDic, "NativeUUID", adUUID);
					HUAN_F.set(HUAN_App.rootApp.nativeAdBookDicMapM, adUUID, adBookDic);
					// A full-screen black frame is built and stored by UUID but not attached here.
					// afterDelayLaunchAd adds it to the activity later.
					FrameLayout.LayoutParams adFrame = HUAN_D.FRAME(0, 0, HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN());
					FrameLayout frameView = new FrameLayout(HUAN_App.rootApp);
					frameView.setBackgroundColor(Color.BLACK);
					frameView.setLayoutParams(adFrame);
					HUAN_F.set(HUAN_App.rootApp.nativeAdBindViewMapM, adUUID, frameView);
                    DisplayMetrics dm = new DisplayMetrics();
                    HUAN_App.rootApp.curActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The primary view is requested at the display's pixel width and offset by
                    // (frame height − view height) / 2 to centre it vertically.
                    View primaryView = ad.getPrimaryViewOfWidth(HUAN_App.rootApp.curActivity, frameView, frameView, dm.widthPixels);
                    frameView.addView(primaryView, HUAN_D.FRAME(0, (HUAN_D.HEIGHT(frameView) - HUAN_D.HEIGHT(primaryView)) / 2, HUAN_D.WIDTH(primaryView), HUAN_D.HEIGHT(primaryView)));
					final Button skipBtn = new Button(HUAN_App.rootApp.curActivity);
					// A 36×36 button placed 10 from the right edge and 10 below the status bar.
					skipBtn.setLayoutParams(HUAN_D.FRAME(HUAN_D.WIDTH_SCREEN() - 36 - 10, HUAN_D.HEIGHT_STATUSBAR() + 10, 36, 36));
					skipBtn.setText("跳过");
					skipBtn.setBackgroundColor(Color.LTGRAY);
					skipBtn.setTextColor(Color.WHITE);
					skipBtn.setTextSize(10);
					skipBtn.setGravity(Gravity.CENTER);
					// Eight radii (x and y for each corner) of 18, half the button size, give a
					// round shape.
					float[] outerR = new float[] {HUAN_D.DP2PX(18),HUAN_D.DP2PX(18),HUAN_D.DP2PX(18),HUAN_D.DP2PX(18),HUAN_D.DP2PX(18),HUAN_D.DP2PX(18),HUAN_D.DP2PX(18),HUAN_D.DP2PX(18)};
					RoundRectShape rr = new RoundRectShape(outerR, null, null);
					ShapeDrawable drawable = new ShapeDrawable(rr);
					skipBtn.setBackground(drawable);
					skipBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A progress of 1 makes the next tick reach the end at once, removing
							// the frame and ending the launch status.
							timerSkipBtn(skipBtn, 1);
						}
					});
					frameView.addView(skipBtn);
					// The delay is in seconds and converted to milliseconds, so 1.5 becomes 1500.
					double delayLaunchAd = HUAN_F.getDouble(HUAN_F.getMap(HUAN_ABC.shared().publicParamDicM, "nativeAd"), "delayLaunchAd");
					mainHandler.postDelayed(new Runnable() {
						@Override public void run() {
							afterDelayLaunchAd(adBookDic);
						}
					}, HUAN_F.toLong(delayLaunchAd * 1000));
				}

				@Override
				public void onAdLoadFailed(@NonNull InMobiNative ad, @NonNull InMobiAdRequestStatus status) {
					HUAN_F.log("inmobiNative failed." + status.getMessage());
					// A failed load ends the launch status at once and drops the map entry.
					curLaunchAdStatus = LAUNCHAD_STATUS_END;
					HUAN_F.del(HUAN_App.rootApp.nativeAdMapM, curAdKey);
				}

				@Override
				public void onAdFullScreenWillDisplay(InMobiNative ad) {
				}

				@Override
				public void onAdFullScreenDisplayed(InMobiNative ad) {
				}

				@Override
				public void onAdFullScreenDismissed(InMobiNative ad) {
				}

				@Override
				public void onUserWillLeaveApplication(InMobiNative ad) {
				}

				@Override
				public void onAdImpressed(@NonNull InMobiNative ad) {
					HUAN_F.log("inmobiNative onAdImpressed.");
				}

				@Override
				public void onAdClicked(@NonNull InMobiNative ad) {
					HUAN_F.log("inmobiNative onAdClicked.");
				}

				@Override
				public void onAdStatusChanged(@NonNull InMobiNative ad) {
				}
			});
			inmobiNative.load();
			// The ad is registered under curAdKey so addNative and removeNativeAd can find it
			// later.
			HUAN_F.set(HUAN_App.rootApp.nativeAdMapM, curAdKey, inmobiNative);
		}
	}
	
	/**
	 * Runs at about 30 ticks per second. Progress nowP goes from 0 to 1 in steps of
	 * 1/(30·skipTime), and the label shows ceil(skipTime·(1 − progress)) seconds. With skipTime 3,
	 * the first tick gives 1/90 and label 3, and the countdown ends after 90 ticks, about 3 s. A
	 * zero skipTime becomes 0.01, so the step exceeds 1 and the first tick ends it. At the end the
	 * button's parent frame is removed and the status becomes END.
	 */
	private void timerSkipBtn(final Button skipBtn, final double nowP) {
		double skipTime = HUAN_F.getDouble(HUAN_F.getMap(HUAN_ABC.shared().publicParamDicM, "nativeAd"), "skipTime");
		if (skipTime == 0) {
			skipTime = 0.01;
		}
		final double newP = nowP + (1.0 / (30 * skipTime));
		skipBtn.setText(HUAN_F.toString(HUAN_F.toInt(Math.ceil(skipTime * (1 - newP)))) + "跳过");
		if (newP < 1) {
			mainHandler.postDelayed(new Runnable() {
				@Override public void run() {
					timerSkipBtn(skipBtn, newP);
				}
			}, HUAN_F.toLong(1000 / 30.0));
		} else {
			HUAN_F.delView((ViewGroup)skipBtn.getParent());
			curLaunchAdStatus = LAUNCHAD_STATUS_END;
		}	
	}
	
	/**
	 * Attaches the stored frame over the activity content and starts the countdown on its skip
	 * button. The early return leaves the status at START until the countdown ends. If the frame
	 * or button is missing, the status ends immediately.
	 */
	private void afterDelayLaunchAd(Map adBookDic) {
		String adUUID = HUAN_F.getStr(adBookDic, "NativeUUID");
		ViewGroup frameView = (ViewGroup)HUAN_F.get(HUAN_App.rootApp.nativeAdBindViewMapM, adUUID);
		if (frameView != null) {
			// 显示
			HUAN_F.setAlpha(1f, frameView);
			HUAN_App.rootApp.curActivity.addContentView(frameView, frameView.getLayoutParams());
			View curView = null;
			for (int i=0; i < frameView.getChildCount(); i++) {
				curView = frameView.getChildAt(i);
				if (Button.class.isInstance(curView)) {
					Button tmpBtn = (Button)curView;
					// At this point the button still has its initial label, so this match finds
					// the skip button among the frame's children.
					if (HUAN_F.toString(tmpBtn.getText()).contains("跳过")) {
						timerSkipBtn(tmpBtn, 0);
						return;
					}
				}
			}
		}
		curLaunchAdStatus = LAUNCHAD_STATUS_END;
	}
}
