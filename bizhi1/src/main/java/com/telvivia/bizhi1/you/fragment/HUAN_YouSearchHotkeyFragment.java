/*
 * Shows one page of search keywords in a three-column grid and reports taps to its delegate. The
 * category argument picks the behaviour: the history page rereads FILE_YOU_searchHistoryArr.json
 * on each refresh and adds a footer button that empties it. The hot-key page shows its cached file
 * at once and requests fresh keys through HUAN_DataRequest when forced, when the cache is empty or
 * when the timestamp in HUAN_App.timestampDicM is too old. refresh is the entry point, and
 * showHotkey puts the result into hotKeyArr, the list the adapter displays.
 */
package com.telvivia.bizhi1.you.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telvivia.bizhi1.HUAN_App;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.adapter.HUAN_PubHotkeyListAdapter;
import com.telvivia.bizhi1.pub.fragment.HUAN_PublicFragment;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HUAN_YouSearchHotkeyFragment extends HUAN_PublicFragment implements View.OnClickListener{

    /**
     * Backs the adapter; showHotkey and the clear button change its contents in place.
     */
    ArrayList<String> hotKeyArr = new ArrayList<>();

    /**
     * Null until initViewAndData reads the arguments, so a refresh call made earlier, for example
     * from the parent's onResume, returns without doing anything.
     */
    private String category;

    /**
     * At most one request is kept: getData cancels the previous one, and onDestroyView drops it
     * along with the views.
     */
    private HUAN_DataRequest dataRequest;

    private HUAN_PubHotkeyListAdapter adapter;

    @BindView(R.id.rv)
    RecyclerView rv;

    @BindView(R.id.refresh)
    RefreshLayout refresh;

    private Button btn_clear;

    public SearchHotkeyDelegate delegate;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dataRequest != null) {
            dataRequest.cancel();
            dataRequest = null;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.xiao_fragment_search_hotkey;
    }

    @Override
    protected void initViewAndData() {

        // Arguments exist only when the fragment comes from newInstance; otherwise this line
        // throws.
        category = getArguments().getString("category");

        rv.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter = new HUAN_PubHotkeyListAdapter(hotKeyArr);

        if (category.equals("历史搜索")) {
            FrameLayout homeFooterFrame = new FrameLayout(mContext);
            homeFooterFrame.setLayoutParams(HUAN_D.FRAME(0, 0, HUAN_D.WIDTH_SCREEN(), 100));
            homeFooterFrame.setBackgroundColor(Color.TRANSPARENT);//全透明
            homeFooterFrame.setEnabled(true);

            btn_clear = new Button(mContext);
            btn_clear.setBackgroundColor(Color.TRANSPARENT);
            btn_clear.setText(HUAN_AbStrUtil.l10n("清除历史记录"));
            btn_clear.setTextColor(Color.parseColor("#000000"));
            btn_clear.setOnClickListener(this);
            homeFooterFrame.addView(btn_clear,HUAN_D.FRAME(0, 0, HUAN_D.WIDTH_SCREEN(), 50));

            adapter.setFooterView(homeFooterFrame);
        }

        rv.setAdapter(adapter);

        // Pull-to-refresh passes false, so the hot-key page requests from the network whatever the
        // cache age.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(false);
            }
        });
        refresh.setEnableLoadMore(false);

        refresh(true);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String key = (String)adapter.getData().get(position);
                if (delegate != null) {
                    delegate.searchKeyClicked(key);
                }
            }
        });
    }

    public static HUAN_YouSearchHotkeyFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        HUAN_YouSearchHotkeyFragment fragment = new HUAN_YouSearchHotkeyFragment();
        fragment.setArguments(args);
        return fragment;

    }

    public void showHotkey(List hotKeyArr) {
        // An empty or missing list keeps what the grid showed before and hides the clear button;
        // the error toast is skipped on the history page, where having no entries is normal.
        if (HUAN_F.len(hotKeyArr) == 0) {
            if (!category.equals("历史搜索")) {
                Toast.makeText(mContext, HUAN_AbStrUtil.l10n("加载错误"), Toast.LENGTH_LONG).show();
            }
            if (refresh != null) {
                refresh.finishRefresh();
            }
            if (btn_clear != null) {
                btn_clear.setVisibility(View.INVISIBLE);
            }
        }else {
            // Copies into the existing list so the adapter keeps working on the same object.
            this.hotKeyArr.clear();
            this.hotKeyArr.addAll(hotKeyArr);

            adapter.setNewData(this.hotKeyArr);

            if (refresh != null) {
                refresh.finishRefresh();
            }
            if (btn_clear != null) {
                btn_clear.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Writes an empty list to the same file AddToHistoryTask reads and updates, so the next
        // search starts a new history.
        if(v == btn_clear){
            hotKeyArr.clear();
            HUAN_F.write("FILE_YOU_searchHistoryArr.json", hotKeyArr);

            adapter.setNewData(hotKeyArr);
            btn_clear.setVisibility(View.INVISIBLE);
        }
    }

    public void refresh(boolean onlyIfStale) {
        if (category == null) {
            return;
        }

        if (category.equals("历史搜索")) {
            Object historyJson = HUAN_F.read("FILE_YOU_searchHistoryArr.json");
            List historyArr = HUAN_F.toList(historyJson);
            showHotkey(historyArr);
        } else {
            Object cacheJson = HUAN_F.read("FILE_YOU_hotKeyArr.json");
            List cacheArr = HUAN_F.toList(cacheJson);

            // Cached keys are shown before any request, so the grid is filled while a fetch may
            // still be running.
            if (HUAN_F.len(cacheArr) > 0) {
                showHotkey(cacheArr);
            }

            // Example: stored stamp 1000 and time 40000 give an interval of 39000, above the
            // limit, so getData runs even with onlyIfStale true.
            double time = HUAN_F.time();
            double timestamp = HUAN_F.getDouble(HUAN_App.timestampDicM, "kYouRefreshHotkeyTimestamp");
            double interval = time - timestamp;

            // The limit is kRefreshFrequency (8 * 60 * 60 = 28800) in the units of HUAN_F.time().
            if (!onlyIfStale || HUAN_F.len(cacheArr) == 0 || interval > HUAN_D.kRefreshFrequency) {
                getData();
            }
        }
    }

    private void getData(){
        if (dataRequest != null) {
            dataRequest.cancel();
            dataRequest = null;
        }
        dataRequest = new HUAN_DataRequest();
        dataRequest.getYouHotKey();
        dataRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map result) {
                // Only a non-empty result overwrites the cache and moves the timestamp, so after
                // an empty one the next refresh(true) tries again; the empty result still reaches
                // showHotkey and shows the error toast.
                List cacheArr = HUAN_F.getList(result, "hotKeyArr");

                if (HUAN_F.len(cacheArr) > 0) {
                    HUAN_F.write("FILE_YOU_hotKeyArr.json", cacheArr);
                    //更新内存
                    HUAN_App.timestampDicM.put("kYouRefreshHotkeyTimestamp", HUAN_F.time());
                }

                showHotkey(cacheArr);
            }
        };
    }

    /**
     * Implemented by the parent search fragment, which receives the tapped keyword text.
     */
    public interface SearchHotkeyDelegate{
        void searchKeyClicked(String key);
    }
}
