/*
 * Sends the app's requests either to a backend over HTTP or, when a request names a script, to a
 * hidden WebView that loads a page and runs that script to pull data out of it. The public methods
 * store the request in currentRequestDic and then call postWithUrl, which sends a form POST, or
 * loadWithHref, which fetches and caches the script and then hands HTML or a URL to webLoad.
 * webLoad creates the WebView, watches its sub-requests against regexes from jsInfoDic, and polls
 * every half second by injecting the script, the request variables and a call to getJson().
 * Results reach the caller through delegateCallback, which merges the response over the request,
 * delivers it on the main thread and tears down the WebView and timer. All of this state lives in
 * instance fields, so one instance runs one request at a time, and a new call overwrites the state
 * of the previous one.
 */
package com.example.guard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starting a new request replaces currentRequestDic, the stored Call objects and loadWebView, so a
 * request still in flight on the same instance can deliver a mixture of old and new state.
 */
public class HUAN_DataRequest {
    /**
     * Set to true in webLoad when jsInfoDic supplies a UserAgent, and read in delegateCallback.
     */
    private boolean isUAChanged;
    /**
     * Taken once from the first WebView's settings, before any override, and passed to page
     * scripts as $defaultUA by getLocalJS.
     */
    private String defaultUA;

    private WebView loadWebView;
    /**
     * Polling timer for the WebView. Null means polling has stopped, and the tick and getJson
     * callbacks check for null so that late runs do nothing.
     */
    private Timer webViewTimer;
    /**
     * Seconds of polling so far. Each tick adds 0.5, and the value is compared with the tick's
     * local maxJsonTimes limit.
     */
    double getJsonTimes;
    double maxJsonTimes;

    public static String PID = "20190601";

    /**
     * Receives the final merged map on the main thread. Because delegateCallback replaces a null
     * response with a copy of the request, the map passed in is never null.
     */
    public interface  DataRequestDelegate {
        void finishedBlock(Map respDic);
    }

    public DataRequestDelegate delegate;
    /**
     * The parameters of the current request. They are merged under the response and read by the
     * WebView code, for matchUrlss and getLocalJS. getHelp, getTopic and getYouHotKey do not set
     * this field, so it keeps whatever an earlier call stored.
     */
    public Map currentRequestDic;
    /**
     * Written on OkHttp or WebView callback threads and read on the main thread in
     * delegateCallback.
     */
    private Map currentResponseDic;
    /**
     * The three Call fields are kept only so that cancelInner can cancel the network work still
     * pending.
     */
    private Call getJsonData;
    private Call getHtmlData;
    private Call getJSData;

    /**
     * Each URL template has one %s, which is filled with HUAN_ABC.shared().server, or with
     * server_bk for advise, adviseList and upgrade.
     */
    private String URL_getJS = "http://%s/js/getJS.php";

    private String URL_getHelp = "http://%s/bizhi/getHelp.php";
    private String URL_search = "http://%s/bizhi/search.php";
    private String URL_advise = "http://%s/asdf/advise.php";
    private String URL_adviseList = "http://%s/asdf/adviseList.php";
    private String URL_upgrade = "http://%s/asdf/upgrade.php";
    private String URL_getTopic = "http://%s/xiao/getTopic.php";

    private String URL_getYouCategory = "http://%s/you/getCategory.php";
    private String URL_getYouBook = "http://%s/you/getBook.php";
    private String URL_getYouChapter = "http://%s/you/getChapter.php";
    private String URL_getYouSource = "http://%s/you/getSource.php";
    private String URL_getYouHotKey = "http://%s/you/getHotKey.php";
    private String URL_youSearch = "http://%s/you/search.php";

    public  HUAN_DataRequest(){}
    public  HUAN_DataRequest(DataRequestDelegate delegate, boolean getfirst, boolean getirregular) {
        this.delegate = delegate;
    }
    /**
     * Returns a new map, so the caller's map is left as it is. A null input gives an empty map.
     * The listed keys, which hold large arrays and content, are dropped before the map is sent to
     * the server.
     */
    public  static Map filterBookDic(Map bookdic) {
        Map dic = new HashMap();
        if (bookdic != null) {
            dic.putAll(bookdic);
        }
        dic.remove("brief");
        dic.remove("partArr");
        dic.remove("otherSourceArr");
        dic.remove("sourceArr");
        dic.remove("sourceArr2");
        dic.remove("finishedIDArr");
        dic.remove("bookArr");
        dic.remove("serverArr");
        dic.remove("keyDic");
        dic.remove("key2Dic");
        dic.remove("pageArr");
        dic.remove("chapterContent");
        return dic;
    }

    /**
     * Callers set currentRequestDic before calling this when they want the response merged over
     * the request.
     */
    private void postWithUrl(String url, Map param) {
        // A null param is replaced by a new map, so the shared public fields below can still be
        // added.
        if (param == null) {
            param = new HashMap();
        }

        FormBody.Builder builder = new FormBody.Builder();
        // The shared fields are put into the caller's own map. When that map is also
        // currentRequestDic, it carries these keys from then on.
        param.putAll(HUAN_ABC.shared().getPubReqDic());
        // The whole parameter map is turned into JSON, encoded with HUAN_ABC.base64_en and sent as
        // the single form field "en".
        String en = HUAN_ABC.base64_en(HUAN_F.toJsonStr(param));
        builder.add("en",en);

        int readTimeOut = 20;//读取超时
        int connTimeOut = 10;//链接超时

        // A new client is built for each call. The Call is stored so that cancelInner can cancel
        // it.
        getJsonData = new OkHttpClient.Builder()
                .connectTimeout(connTimeOut, TimeUnit.SECONDS)
                .readTimeout(readTimeOut, TimeUnit.SECONDS)
                .build().newCall(new Request.Builder().url(url).post(builder.build()).build());
        getJsonData.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures, including those caused by cancelling the call, still go to
                // delegateCallback. After cancel() the delegate is null, so nothing is delivered.
                HUAN_F.log(e.getLocalizedMessage());
                delegateCallback();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is first passed through HUAN_ABC.decompress. It is decoded a second
                    // time only when the response header base64_de parses to 1.
                    String end = HUAN_ABC.decompress(response.body().bytes());
                    if (HUAN_F.toInt(response.header("base64_de")) == 1) {
                        end = HUAN_ABC.base64_de(end);
                    }

                    // Cleared first so that a result from an earlier request cannot be delivered
                    // for this one.
                    currentResponseDic = null;
                    Object respDic = HUAN_F.toJsonObj(end);
                    // The result is shaped into a map. A JSON object is used as it is, a JSON
                    // array is wrapped under "bookArr", and a non-empty string is wrapped under
                    // "title". Anything else leaves the field null, and delegateCallback then
                    // delivers a copy of the request.
                    if (Map.class.isInstance(respDic)) {
                        currentResponseDic = HUAN_F.toMap(respDic);
                    } else if (List.class.isInstance(respDic)) {
                        currentResponseDic = new HashMap();
                        currentResponseDic.put("bookArr", respDic);
                    } else if (String.class.isInstance(respDic) && HUAN_F.len(respDic) > 0) {
                        currentResponseDic = new HashMap();
                        currentResponseDic.put("title", respDic);
                    }

                    // The request goes in first and the response second, so response keys win. For
                    // example, request {href:a, page:1} merged with response {page:2, bookArr:[…]}
                    // gives {href:a, page:2, bookArr:[…]}.
                    if (currentRequestDic != null) {
                        Map reqResp = new HashMap();
                        HUAN_F.addAll(reqResp, currentRequestDic);
                        HUAN_F.addAll(reqResp, currentResponseDic);
                        currentResponseDic = reqResp;
                    }

                    // A non-empty searchjs in the merged map means the server wants the result
                    // scraped. The merged map is then re-run through search on the main thread
                    // instead of being delivered.
                    if (HUAN_F.len(HUAN_F.getStr(currentResponseDic, "searchjs")) > 0) {
                        redirectRequest();
                    } else {
                        delegateCallback();
                    }
                } else {
                    // On a non-2xx status the code is logged and the body is closed before the
                    // caller is notified.
                    HUAN_F.log("" + response.code());
                    response.close();
                    delegateCallback();
                }
            }
        });
    }

    /**
     * This is where every branch delivers its result. It can be called from OkHttp threads, the
     * timer-driven UI runnable, or the main thread.
     */
    private void delegateCallback() {
        if (isUAChanged) {
            HUAN_F.len(defaultUA);
        }

        // Delivery and WebView teardown are posted to the main looper, so the delegate always runs
        // on the UI thread and the WebView is touched only there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    // A null response becomes a copy of the request, or an empty map when there is
                    // no request, so the delegate always receives a map.
                    if (currentResponseDic == null) {
                        currentResponseDic = new HashMap();
                        if (currentRequestDic != null) {
                            currentResponseDic.putAll(currentRequestDic);
                        }
                    }
                    delegate.finishedBlock(currentResponseDic);
                }
                // After delivery the WebView is blanked, removed with HUAN_F.delView and
                // destroyed.
                if (loadWebView != null) {
                    loadWebView.loadData("","","");//停止加载
                    HUAN_F.delView(loadWebView);
                    loadWebView.destroy();
                }
            }
        });
        // The timer is cancelled and nulled right away on the calling thread, not inside the
        // posted runnable. Any tick that runs after this point sees null and returns.
        if (webViewTimer != null) {
            webViewTimer.cancel();
            webViewTimer = null;
        }
    }
    private void redirectRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // searchjs is checked again on the main thread. search then stores the merged map
                // as currentRequestDic and goes down the loadWithHref path.
                if (HUAN_F.len(HUAN_F.getStr(currentResponseDic, "searchjs")) > 0) {
                    search(currentResponseDic);
                }
            }
        });
    }

    /**
     * Works in two phases. First it makes sure the script for jsurl is cached locally. Once the
     * decoded cache contains "jsFinished=true", it parses jsInfo from the script and loads href in
     * the way jsInfo's style selects.
     */
    public void loadWithHref(String href, String jsurl) {
        // The cache file name is built from the md5 of jsurl, so each script URL has its own file.
        String jsname = String.format("JS_20140815_%s.data", HUAN_F.md5(jsurl));
        // The file holds the raw server text, which is decoded each time it is read. A missing or
        // incomplete file fails the marker check and triggers a download.
        String cachedJs = HUAN_ABC.base64_de(HUAN_F.toString(HUAN_F.read(jsname)));
        if (!cachedJs.contains("jsFinished=true")) {
            String url = String.format(URL_getJS, HUAN_ABC.shared().server);
            Map dic = new HashMap();
            dic.put("js", jsurl);
            String en = HUAN_ABC.base64_en(HUAN_F.toJsonStr(dic));

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("en", en);
            getJSData = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build().newCall(new Request.Builder().url(url).post(builder.build()).build());
            getJSData.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    HUAN_F.log(e.getLocalizedMessage());
                    delegateCallback();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String webjs = HUAN_ABC.decompress(response.body().bytes());
                        // The file is written only when the decoded body has the completion
                        // marker. The recursive call then re-reads the file and takes the cached
                        // branch. A missing marker or a failed status ends the request through
                        // delegateCallback.
                        if (HUAN_ABC.base64_de(webjs).contains("jsFinished=true")) {
                            HUAN_F.write(jsname, webjs);
                            loadWithHref(href,jsurl);
                            return;
                        }
                    }
                    response.close();
                    delegateCallback();
                }
            });
        } else {
            // webjs keeps the decoded script, which the polling timer injects into the page on
            // every tick.
            webjs = cachedJs;
            // The text that HUAN_F.match returns for "jsInfo.*" is cut down to the part between
            // the last "jsInfo=" and the first ";" and then parsed as JSON. For example,
            // jsInfo={"style":2};run() becomes {"style":2}.
            jsInfoDic = HUAN_F.toMap(HUAN_F.toJsonObj(HUAN_F.match("jsInfo.*", webjs).replaceAll(".*jsInfo=", "").replaceAll(";.*", "")));
            // Only hrefs that start with "http" are loaded. Any other href ends the request at
            // once with the current state.
            if (href.startsWith("http")) {
                HUAN_F.log(href);
                int style = HUAN_F.getInt(jsInfoDic, "style");
                // With style 1, OkHttp fetches the page and the HTML is fed to the WebView. With
                // style 2, the WebView loads href itself. Any other style logs an error and ends
                // the request.
                if (style == 1) {
                    getHtmlData = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build().newCall(new Request.Builder().url(href).get().build());
                    getHtmlData.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            HUAN_F.log(e.getLocalizedMessage());
                            delegateCallback();
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                String chsStr = "UTF-8";
                                // A negative encoding in jsInfoDic decodes the body as GBK. Any
                                // other value decodes it as UTF-8.
                                if (HUAN_F.getDouble(jsInfoDic, "encoding") < 0) {
                                    chsStr = "GBK";
                                }
                                byte[] byteData = response.body().bytes();
                                String html = new String(byteData, chsStr);
                                if (HUAN_F.len(html) > 0) {
                                    int isJson = HUAN_F.getInt(jsInfoDic, "isJson");
                                    // When isJson is 1, the raw body is wrapped in a UTF-8 HTML
                                    // page inside a p element, so the WebView renders it as text
                                    // for the script to read.
                                    if (isJson == 1) {
                                        html = String.format(
                                                "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body><p>%s</p></body></html>", html);
                                    }
                                }
                                // Called even when html is empty. webLoad then loads nothing, and
                                // the request ends only when polling reaches its time limit.
                                webLoad(html,null);
                            } else {
                                response.close();
                                delegateCallback();
                            }
                        }
                    });
                } else if (style == 2) {
                    webLoad(null,href);
                } else {
                    HUAN_F.log("style错误");
                    delegateCallback();
                }
            } else {
                delegateCallback();
            }
        }
    }
    /**
     * All the work runs on the root activity's UI thread, because WebView must be created and used
     * there.
     */
    private void webLoad(String html, String url) {
        HUAN_D.rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The frame is built from the screen size unless jsInfoDic gives both webW and
                // webH above zero. In that case each is divided by HUAN_D.scale, so webW 750 with
                // a scale of 2 gives 375.
                FrameLayout.LayoutParams lp = HUAN_D.FRAME(0, HUAN_D.HEIGHT_SCREEN(), HUAN_D.WIDTH_SCREEN(), HUAN_D.HEIGHT_SCREEN());
                if (HUAN_F.getInt(jsInfoDic, "webW") > 0 && HUAN_F.getInt(jsInfoDic, "webH") > 0) {
                    lp = HUAN_D.FRAME(0, HUAN_D.HEIGHT_SCREEN(), HUAN_F.getInt(jsInfoDic, "webW") / HUAN_D.scale, HUAN_F.getInt(jsInfoDic, "webH") / HUAN_D.scale);
                }

                loadWebView = new WebView(HUAN_D.rootActivity);
                // The stock user agent is taken only once, from the first WebView, before any
                // override.
                if (HUAN_F.len(defaultUA) == 0) {
                    defaultUA = loadWebView.getSettings().getUserAgentString();
                }
                String uaStr = HUAN_F.getStr(jsInfoDic, "UserAgent");
                // A UserAgent in jsInfoDic replaces the WebView's user agent for this load.
                if (HUAN_F.len(uaStr) > 0) {
                    isUAChanged = true;
                    loadWebView.getSettings().setUserAgentString(uaStr);
                }
                WebSettings ws = loadWebView.getSettings();
                ws.setJavaScriptEnabled(true);
                ws.setDomStorageEnabled(true);
                // Pages may mix http and https content and play media without a user gesture.
                ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                ws.setMediaPlaybackRequiresUserGesture(false);

                if (HUAN_F.len(html) > 0) {
                    // The HTML is passed as base64 because raw loadData treats characters such as
                    // '#' and '%' as URL syntax.
                    loadWebView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html;charset=UTF-8", "base64");
                } else if (HUAN_F.len(url) > 0) {
                    loadWebView.loadUrl(url);
                }

                // The view is added to the activity's content so that it gets laid out and runs
                // like a visible WebView.
                HUAN_D.rootActivity.addContentView(loadWebView, lp);
                loadWebView.setWebViewClient(new WebViewClient() {
                    @Nullable
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        // data: URLs skip every check.
                        if (url.startsWith("data:")) {
                            return super.shouldInterceptRequest(view,request);
                        }

                        String matchUrlReg = HUAN_F.getStr(jsInfoDic, "noLoadReg");
                        if (HUAN_F.len(matchUrlReg) > 0 && HUAN_F.len(HUAN_F.match(matchUrlReg, url)) > 0) {
                            // The image-extension match only decides whether a noLoadReg hit is
                            // logged.
                            String match = HUAN_F.match("jpg|png|gif|ico",url);
                            if (HUAN_F.len(match) == 0) {
                                HUAN_F.log("InterceptUrl:" + url);
                            }
                            return null;
                        }

                        matchUrlReg = HUAN_F.getStr(jsInfoDic, "loadReg");
                        // A non-empty loadReg that does not match the URL is logged and returns
                        // early.
                        if (HUAN_F.len(matchUrlReg) > 0 && HUAN_F.len(HUAN_F.match(matchUrlReg, url)) == 0) {
                            HUAN_F.log("InterceptUrl:" + url);
                            return null;
                        }

                        matchUrlReg = HUAN_F.getStr(jsInfoDic, "matchUrlReg");
                        // URLs that match matchUrlReg are added to the request's matchUrlss,
                        // joined with ",,". Matches "a" and then "b" give "a,,b". The next tick
                        // passes this to the page as $matchUrlss.
                        if (HUAN_F.len(matchUrlReg) > 0 && HUAN_F.len(HUAN_F.match(matchUrlReg, url)) > 0) {
                            String matchUrlss = HUAN_F.getStr(currentRequestDic, "matchUrlss");
                            if (HUAN_F.len(matchUrlss) > 0) {
                                matchUrlss = matchUrlss + ",,";
                            }
                            matchUrlss = matchUrlss + url;
                            HUAN_F.set(currentRequestDic, "matchUrlss", matchUrlss);
                            HUAN_F.log("matchUrl:" + url);
                            return null;
                        }
                        HUAN_F.log("RequestUrl:" + url);
                        return super.shouldInterceptRequest(view,request);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        HUAN_F.log("shouldOverrideUrlLoading:" + url);
                        // Each navigation is loaded in the same WebView. Returning true stops the
                        // system from handling the URL elsewhere.
                        view.loadUrl(url);
                        return true;
                    }
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });

                // The counter is reset for this load. Ticks start after 500 ms and repeat every
                // 500 ms.
                getJsonTimes = 0;
                webViewTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) loadWebView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null timer means delegateCallback or cancel has already run,
                                // so this queued tick stops.
                                if (webViewTimer == null) return;
                                getJsonTimes += 0.5;
                                // The limit is in seconds and is read again on each tick. When
                                // jsInfoDic gives 0, the limit is 20 once the page reports 100%
                                // progress and 30 before that. A page stuck loading ends at the
                                // 61st tick, when getJsonTimes reaches 30.5.
                                int maxJsonTimes = HUAN_F.getInt(jsInfoDic, "maxJsonTimes");
                                if (maxJsonTimes == 0) {
                                    if (loadWebView.getProgress() == 100) {
                                        maxJsonTimes = 20;
                                    }
                                    else {
                                        maxJsonTimes = 30;
                                    }
                                }
                                if (getJsonTimes > maxJsonTimes) {
                                    delegateCallback();
                                }
                                else {

                                    // The script and the request variables are injected again on
                                    // every tick. Their definitions then survive page navigations,
                                    // and matchUrlss values collected since the last tick become
                                    // visible to getJson().
                                    loadWebView.evaluateJavascript(webjs, null);

                                    String localJS = getLocalJS(currentRequestDic);
                                    loadWebView.evaluateJavascript(localJS, null);

                                    //使用evaluateJavascript要在MainThread主线程中执行，否则崩溃。
                                    loadWebView.evaluateJavascript("getJson()", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            // A result can come back after another tick has
                                            // already finished the request, so the null check
                                            // drops it.
                                            if (webViewTimer == null) return;
                                            HUAN_F.log(String.format("getJson:%s", s));

                                            Map rstDic = new HashMap();
                                            // evaluateJavascript reports null or undefined as the
                                            // text "null", which is treated as no result.
                                            if (HUAN_F.len(s) > 0 && !"null".equals(s)) {
                                                // Undoes the JSON quoting that evaluateJavascript
                                                // puts on a returned string. For example,
                                                // "{\"a\":1}" with its outer quotes becomes {"a":1}
                                                // after the brace and quote replacements. Escaped
                                                // "\n" sequences are removed, and any remaining
                                                // backslash becomes a newline.
                                                s = s.replace("\\\\\\\"", "");
                                                s = s.replace("\"{", "{");
                                                s = s.replace("}\"", "}");
                                                s = s.replace("\\\"", "\"");
                                                s = s.replace("\\n", "");
                                                s = s.replace("\\", "\n");
                                                rstDic = HUAN_F.toMap(HUAN_F.toJsonObj(s));
                                            }
                                            // An empty or unparseable result leaves polling
                                            // running. A non-empty result is merged over the
                                            // request, with result keys winning, and then
                                            // delivered.
                                            if (rstDic.keySet().size() > 0) {
                                                Map dic = new HashMap();
                                                dic.putAll(currentRequestDic);
                                                dic.putAll(rstDic);
                                                currentResponseDic = dic;
                                                delegateCallback();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                };
                webViewTimer.schedule(timerTask, 500,500);
            }
        });
    }

    /**
     * The decoded script text set in loadWithHref.
     */
    public String webjs;
    /**
     * Settings parsed from the script's jsInfo: style, encoding, isJson, the size, the UserAgent,
     * maxJsonTimes and the URL regexes.
     */
    private Map jsInfoDic;
    /**
     * Turns each String value in the request into a global JS variable named $ plus the key.
     * Backslashes are escaped before quotes, so a title of He said "hi" becomes var $title="He
     * said \"hi\"";. Keys containing "brief" and values that are not strings are skipped. A null
     * map gives "" with no variables at all.
     */
    public String getLocalJS(Map reqdic) {
        if (reqdic == null) return "";
        StringBuilder str = new StringBuilder();
        Set keys = new ArraySet();
        keys.addAll(reqdic.keySet());
        for (Object obj : keys) {
            String key = HUAN_F.toString(obj);
            if (key.contains("brief")) continue;
            Object val = HUAN_F.get(reqdic,key);
            if (val instanceof String) {
                str.append(String.format("var $%s=\"%s\";", key, HUAN_F.toString(val).replace("\\", "\\\\").replace("\"", "\\\"")));
            }
        }
        // Fixed variables are added last. A null defaultUA is written as the text null.
        str.append(String.format("var $PID=\"%s\";var $defaultUA=\"%s\";var $scale=\"%s\"", "20180101", defaultUA, HUAN_D.scale));
        // Newlines are turned into <br/> because a raw line break inside a JS string literal would
        // break the injected script.
        return str.toString().replaceAll("\n", "<br/>");
    }

    /**
     * Each of these three methods posts only the shared public fields to a fixed keys endpoint and
     * delivers the parsed reply.
     */
    void getKeysFromMUMUVV() {
        postWithUrl("http://keys-one.example/asdf/MobKey.php", null);
    }
    void getKeysFromMUMUBB() {
        postWithUrl("http://keys-two.example/asdf/MobKey.php", null);
    }
    void getKeysFromAPP828() {
        postWithUrl("http://keys-three.example/asdf/MobKey.php", null);
    }

    /**
     * Stops all pending work. Once it returns, nothing further reaches the delegate.
     */
    public   void cancel() {
        cancelInner();
    }
    private   void cancelInner() {
        // The delegate is nulled first. Cancelled calls still fire onFailure and reach
        // delegateCallback, but with no delegate they deliver nothing.
        delegate = null;
        if (getJsonData != null) {
            getJsonData.cancel();
        }
        if (getJSData != null) {
            getJSData.cancel();
        }
        if (getHtmlData != null) {
            getHtmlData.cancel();
        }
        if (loadWebView != null) {
            // WebView teardown is posted to the main thread, because WebView methods must run on
            // the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadWebView.loadData("","", "");//停止加载
                    HUAN_F.delView(loadWebView);
                    loadWebView.destroy();
                }
            });
        }
        if (webViewTimer != null) {
            webViewTimer.cancel();
            webViewTimer = null;
        }
    }
    @Override
    protected void finalize() throws Throwable {
       super.finalize();
       cancelInner();
    }

    public void getHelp(Map reqdic) {
        getHelpInner(reqdic);
    }
    /**
     * Does not set currentRequestDic, so the reply is merged with whatever request map an earlier
     * call left there.
     */
    private void getHelpInner(Map reqdic) {
        String url = String.format(URL_getHelp, HUAN_ABC.shared().server);
        postWithUrl(url, reqdic);
    }
    public void search(Map reqdic) {
        searchInner(reqdic);
    }
    private void searchInner(Map reqdic) {
        // A request with searchjs is scraped from its href using that script. Without searchjs it
        // goes to the server search endpoint.
        currentRequestDic = reqdic;
        String searchjs = HUAN_F.getStr(reqdic,"searchjs");
        if (HUAN_F.len(searchjs) > 0) {
            loadWithHref(HUAN_F.getStr(reqdic,"href"), searchjs);
        }
        else {
            String url = String.format(URL_search, HUAN_ABC.shared().server);
            postWithUrl(url, reqdic);
        }
    }
    public void advise(Map reqdic) {
        adviseInner(reqdic);
    }
    private void adviseInner(Map reqdic) {
        // currentRequestDic keeps only content and imgBase64Str, which are merged under the reply,
        // while the full reqdic is what gets posted.
        Map requestDic = new HashMap();
        String content = HUAN_F.getStr(reqdic,"content");
        String imgBase64Str = HUAN_F.getStr(reqdic,"imgBase64Str");
        if (content != null) {
            requestDic.put("content",content);
        }
        if (imgBase64Str != null) {
            requestDic.put("imgBase64Str",imgBase64Str);
        }
        currentRequestDic = requestDic;

        String url = String.format(URL_advise,HUAN_ABC.shared().server_bk);
        postWithUrl(url, reqdic);
    }
    public void adviseList(Map reqdic) {
        adviseListInner(reqdic);
    }
    private void adviseListInner(Map reqdic) {
        // Keeps the whole request so that the reply comes back merged over it.
        currentRequestDic = reqdic;
        String url = String.format(URL_adviseList,HUAN_ABC.shared().server_bk);
        postWithUrl(url,reqdic);
    }

    public void getTopic(Map reqdic) {
        getTopicInner(reqdic);
    }
    private void getTopicInner(Map reqdic) {
        String url = String.format(URL_getTopic, HUAN_ABC.shared().server);
        postWithUrl(url, reqdic);
    }

    public void upgrade(Map reqdic) {
        upgradeInner(reqdic);
    }
    private void upgradeInner(Map reqdic) {
        currentRequestDic = reqdic;
        String url = String.format(URL_upgrade,HUAN_ABC.shared().server_bk);
        postWithUrl(url,reqdic);
    }


    public void getBookBrief(Map reqdic) {
        getBookBriefInner(reqdic);
    }
    private void getBookBriefInner(Map reqdic) {
        // reqdic must not be null, because the next line reads from it directly. Without bookjs
        // the request ends at once with no network call.
        currentRequestDic = reqdic;

        String bookjs = HUAN_F.toString(currentRequestDic.get("bookjs"));
        if (HUAN_F.len(bookjs) > 0) {
            loadWithHref(HUAN_F.toString(currentRequestDic.get("briefHref")), bookjs);
        }
        else {
            delegateCallback();
        }
    }

    public void getYouHotKey() {
       getYouHotKeyInner();
    }
    /**
     * Sends no parameters of its own, only the shared public fields added by postWithUrl.
     */
    private void getYouHotKeyInner() {
       String url = String.format(URL_getYouHotKey, HUAN_ABC.shared().server);
       postWithUrl(url, null);
    }
    public void youSearch(Map reqdic){
        youSearchInner(reqdic);
    }
    private void youSearchInner(Map reqdic) {
        // Routes the same way as search, but the server fallback uses the you/search endpoint.
        currentRequestDic = reqdic;
        String searchjs = HUAN_F.getStr(reqdic,"searchjs");
        if (HUAN_F.len(searchjs) > 0) {
            loadWithHref(HUAN_F.getStr(reqdic,"href"), searchjs);
        }
        else {
            String url = String.format(URL_youSearch, HUAN_ABC.shared().server);
            postWithUrl(url, reqdic);
        }
    }
    public void getYouCategory(Map reqdic) {
        getYouCategoryInner(reqdic);
    }
    private void getYouCategoryInner(Map reqdic) {
        // The full request is posted and kept for merging.
        currentRequestDic = reqdic;
        String url = String.format(URL_getYouCategory, HUAN_ABC.shared().server);
        postWithUrl(url, reqdic);
    }
    public void getYouBook(Map reqdic) {
        getYouBookInner(reqdic);
    }
    private void getYouBookInner(Map reqdic) {
        // A request with bookjs is scraped from href. Otherwise the server receives a
        // filterBookDic copy without the bulky fields, while currentRequestDic keeps the full map.
        currentRequestDic = reqdic;
        String bookjs = HUAN_F.toString(currentRequestDic.get("bookjs"));
        if (HUAN_F.len(bookjs) > 0) {
            loadWithHref(HUAN_F.toString(currentRequestDic.get("href")), bookjs);
        }
        else {
            String url = String.format(URL_getYouBook, HUAN_ABC.shared().server);
            postWithUrl(url, filterBookDic(reqdic));
        }
    }
    public void getYouBookSource(Map reqdic) {
        getYouBookSourceInner(reqdic);
    }
    private void getYouBookSourceInner(Map reqdic) {
        // The server receives the filtered copy, and the reply is merged over the unfiltered
        // request.
        currentRequestDic = reqdic;
        String url = String.format(URL_getYouSource, HUAN_ABC.shared().server);
        postWithUrl(url, filterBookDic(reqdic));
    }
    public void getYouChapter (Map sourcedic, Map bookdic){
        getYouChapterInner(sourcedic, bookdic);
    }
    /**
     * bookdic must not be null, because putAll is called on it. Source fields that are non-empty
     * are laid over the book's fields in reqdic, and that map becomes the current request.
     */
    private void getYouChapterInner (Map sourcedic, Map bookdic) {

        Map reqdic = new HashMap();
        reqdic.putAll(bookdic);
        if (HUAN_F.getStr(sourcedic, "ID").length() > 0) {
            reqdic.put("ID", HUAN_F.getStr(sourcedic, "ID"));
        }
        if (HUAN_F.getStr(sourcedic, "title").length() > 0) {
            reqdic.put("title", HUAN_F.getStr(sourcedic, "title"));
        }

        if (HUAN_F.getList(sourcedic, "chapterPathArr").size() > 0) {
            reqdic.put("chapterPathArr", HUAN_F.getList(sourcedic, "chapterPathArr"));
        }
        if (HUAN_F.getStr(sourcedic, "encoding").length() > 0) {
            reqdic.put("encoding", HUAN_F.getStr(sourcedic, "encoding"));
        }
        if (HUAN_F.getStr(sourcedic, "chapterjs").length() > 0) {
            reqdic.put("chapterjs", HUAN_F.getStr(sourcedic, "chapterjs"));
        }
        if (HUAN_F.getMap(sourcedic, "headerDic").size() > 0) {
            reqdic.put("headerDic", HUAN_F.getMap(sourcedic, "headerDic"));
        }

        // A non-empty chapterpre is prefixed to the book's chapterHref. Prefix "P/" with "c1"
        // gives "P/c1".
        String chapterHref = HUAN_F.getStr(bookdic, "chapterHref");
        if (HUAN_F.getStr(sourcedic, "chapterpre").length() > 0) {
            chapterHref = HUAN_F.getStr(sourcedic, "chapterpre") + HUAN_F.getStr(bookdic, "chapterHref");
        }

        currentRequestDic = reqdic;

        // With chapterjs, the chapter page is scraped. Otherwise the content fields are removed
        // from reqdic, which is also currentRequestDic, and a copy with the resolved chapterHref
        // is posted.
        String chapterjs = HUAN_F.toString(currentRequestDic.get("chapterjs"));
        if (HUAN_F.len(chapterjs) > 0) {
            loadWithHref(chapterHref, chapterjs);
        }
        else {
            String url = String.format(URL_getYouChapter, HUAN_ABC.shared().server);
            Map dic = new HashMap();
            reqdic.remove("chapterSrcArr");
            reqdic.remove("content");
            reqdic.remove("chapterContentArr");
            reqdic.remove("checkedStr");
            dic.putAll(reqdic);
            dic.put("chapterHref", chapterHref);
            postWithUrl(url, dic);
        }
    }
}
