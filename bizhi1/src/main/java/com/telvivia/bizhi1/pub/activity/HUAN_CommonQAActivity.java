/*
 * Shows a help page in a WebView beneath the status and navigation bars. onCreate inflates the
 * layout, adds the view from getActivityView, sets up the WebView and calls getData. getData sends
 * a help request and, in its finishedBlock, removes that view and either loads the returned url or
 * shows a reload button that calls getData again. getHelpRequest holds the latest request and is
 * cancelled before a new one starts or when the activity is destroyed.
 */
package com.telvivia.bizhi1.pub.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;

import java.util.HashMap;
import java.util.Map;

public class HUAN_CommonQAActivity extends HUAN_PublicActivity {
    private static String TAG = "HUAN_CommonQAActivity";
    /**
     * Intent extra key read in onCreate with QATypeCommon as its default; QATypeSetLockScreen (1)
     * and QATypeCommon (2) are the two values defined for it.
     */
    public static String QATypeKey = "QATYPE";
    private View qa_bg_view;
    private WebView webView;
    private Button reload_btn;
    private String urlStr;
    public static int QATypeSetLockScreen = 1;
    public static int QATypeCommon = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBtn.setText("常见问题");
        qa_bg_view = View.inflate(this, R.layout.public_activity_common_qa, null);
        // The page fills the area below both bars: with a status bar of 24 and HEIGHT_NAVBAR of 44
        // it starts at 68, and its height is the screen height minus 68.
        this.selfview.addView(this.qa_bg_view, HUAN_D.FRAME(0,
                HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR,
                HUAN_D.WIDTH_SCREEN(),
                HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR)
                ));
        reload_btn = (Button) qa_bg_view.findViewById(R.id.reload_btn);
        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        webView = (WebView) qa_bg_view.findViewById(R.id.webView);

        // This view is removed in finishedBlock when the help answer arrives, so it stays only
        // while the first request is pending.
        selfview.addView(getActivityView());
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and the app cache are on so the help page can run its scripts;
        // wide viewport with overview mode fits a wide page to the screen, and zoom lets the user
        // enlarge it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);

        getIntent().getIntExtra(HUAN_CommonQAActivity.QATypeKey, HUAN_CommonQAActivity.QATypeCommon);

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the latest help request, if one was started, once the screen goes away.
        if (this.getHelpRequest != null) {
            this.getHelpRequest.cancel();
        }
    }

    //region data
    HUAN_DataRequest getHelpRequest;
    private void getData() {
        // Cancels any earlier request before the field is replaced, so a reload tap while one is
        // pending doesn't leave the older request running without a reference.
        if (this.getHelpRequest != null) {
            this.getHelpRequest.cancel();
        }
        this.getHelpRequest = new HUAN_DataRequest();

        Map pm = new HashMap();
        pm.put("title", "常见问题");
        this.getHelpRequest.getHelp(pm);
        this.getHelpRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map resultDic) {
                selfview.removeView(getActivityView());
                urlStr = HUAN_F.getStr(resultDic, "url");
                // An empty url hides the WebView and shows the reload button so the user can
                // retry; otherwise the page is loaded and the button hidden.
                if (HUAN_F.len(urlStr) > 0) {
                    webView.loadUrl(urlStr);
                    webView.setVisibility(View.VISIBLE);
                    reload_btn.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    reload_btn.setVisibility(View.VISIBLE);
                }
            }
        };
    }
    //endregion
}
