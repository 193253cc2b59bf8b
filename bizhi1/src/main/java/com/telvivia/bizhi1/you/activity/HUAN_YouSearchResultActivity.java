/*
 * Shows search results for a keyword passed in the launching intent, with a row of filter
 * dropdowns built from the first server reply. onCreate adds a results fragment whose refresh and
 * load-more callbacks set the shared page counter and call getData. getData sends the keyword, the
 * page and each dropdown's current text, and its delegate either fills or extends the fragment's
 * list. The dropdowns are created only while dropdownButtonArr is still null, so later replies
 * keep the same filters. Choosing a dropdown item clears the list, resets page to 1 and searches
 * again.
 */
package com.telvivia.bizhi1.you.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvivia.bizhi1.HUAN_PublicAd;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.fragment.HUAN_PubSearchResultFragment;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.pub.view.HUAN_DropBean;
import com.telvivia.bizhi1.pub.view.HUAN_DropdownButton;
import com.example.guard.HUAN_D;
import com.example.guard.HUAN_DataRequest;
import com.example.guard.HUAN_F;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HUAN_YouSearchResultActivity extends HUAN_PublicActivity implements View.OnClickListener, HUAN_DropdownButton.OnDropItemSelectListener {

    /**
     * Intent extra name under which the caller passes the search keyword; it is shown as the title
     * and sent as the "key" request parameter.
     */
    public static final String YOU_SEARCH_KEY = "com.telvivia.bizhi1.ui.act.YOU_SEARCH_KEY";

    private View search_result_view;
    private HUAN_PubSearchResultFragment searchResultFragment;
    private String searchKeyValue;
    private LinearLayout dropdown_button_container;
    /**
     * Null until the first reply builds the filter buttons; getData and the reply handler both
     * read null as "no filters yet".
     */
    private List<HUAN_DropdownButton> dropdownButtonArr;
    private List<HashMap> searchResultBookArr;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * The request in flight, if any; getData cancels it before replacing it, and onDestroy cancels
     * it when the screen closes.
     */
    HUAN_DataRequest searchRequest;
    /**
     * One-based page of results to request; 1 makes the reply replace the list, higher values make
     * it append.
     */
    int page = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchKeyValue = getIntent().getStringExtra(YOU_SEARCH_KEY);
        titleBtn.setText(HUAN_AbStrUtil.l10n(searchKeyValue));

        /*initialize view*/
        search_result_view = View.inflate(this, R.layout.public_activity_search_result, null);
        // Places the result view below the status bar and navigation bar, filling the rest of the
        // screen height.
        selfview.addView(search_result_view, HUAN_D.FRAME(0, (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR), HUAN_D.WIDTH_SCREEN(), (HUAN_D.HEIGHT_SCREEN() - (HUAN_D.HEIGHT_STATUSBAR() + HUAN_D.HEIGHT_NAVBAR))));
        // Stays hidden behind the progress view until the first reply makes it visible.
        search_result_view.setVisibility(View.INVISIBLE);

        dropdown_button_container = (LinearLayout) search_result_view.findViewById(R.id.dropdown_button_container);

        /*create Fragment*/
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        searchResultFragment = HUAN_PubSearchResultFragment.newInstance();
        searchResultFragment.listener = new HUAN_PubSearchResultFragment.SearchResultListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from the first page, which the reply handler treats
                // as a replacement of the whole list.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page; if the server returns its own page number
                // above 0, that value replaces this one.
                page += 1;
                getData();
            }
        };
        fragmentTransaction.add(R.id.search_result_frame_container, searchResultFragment);
        fragmentTransaction.commit();

        //Start search
        showProgressView();
        // The first search carries no filter parameters because dropdownButtonArr is still null at
        // this point.
        getData();
    }

    /**
     * Builds one equal-width button per filter group, pairing titles and option lists by index, so
     * dropdownButtonTitleArr must hold at least as many entries as dataArr. Example: 3 groups
     * produce button, line, button, line, button in the container.
     */
    private void createDropdownButton(List<String> dropdownButtonTitleArr, List<List<HUAN_DropBean>> dataArr) {
        dropdownButtonArr = new ArrayList();
        for (int i = 0; i < dataArr.size(); i++) {
            HUAN_DropdownButton dropdownButton = new HUAN_DropdownButton(this);
            dropdownButton.setSearchKey(dropdownButtonTitleArr.get(i));
            dropdownButton.setTagIndex(i);
            dropdownButton.setData(dataArr.get(i));
            dropdownButton.setOnDropItemSelectListener(this);
            // Width 0 with weight 1 shares the container width equally among the buttons.
            LinearLayout.LayoutParams dropdownButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.f);
            dropdown_button_container.addView(dropdownButton, dropdownButtonParams);
            // separator line between buttons
            if (i < dataArr.size() - 1) {
                // A 1dp grey divider, inset 5dp at top and bottom, goes after every button except
                // the last.
                View separateView = new View(HUAN_YouSearchResultActivity.this);
                int highlightLineColor = 0xFFDDDDDD;
                ColorDrawable lightGrayColorDrawable = new ColorDrawable(highlightLineColor);
                separateView.setBackgroundColor(lightGrayColorDrawable.getColor());
                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(HUAN_D.DP2PX(1), ViewGroup.LayoutParams.MATCH_PARENT);
                separatorParams.topMargin = HUAN_D.DP2PX(5);
                separatorParams.bottomMargin = HUAN_D.DP2PX(5);
                dropdown_button_container.addView(separateView, separatorParams);
            }
            dropdownButtonArr.add(dropdownButton);
        }
        // With no filter groups in the reply, the container keeps the visibility it has in the
        // layout.
        if (dropdownButtonArr.size() > 0) {
            dropdown_button_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a search for the current page with the keyword and the filter values, cancelling any
     * earlier request; the reply is handled by the delegate assigned below.
     */
    public void getData() {
        HUAN_PublicAd.shared().mayShowFullScreenAd();
        if (searchRequest != null) {
            searchRequest.cancel();
        }
        searchRequest = new HUAN_DataRequest();
        HashMap reqDic = new HashMap();
        if (dropdownButtonArr != null) {
            for (int i = 0; i < dropdownButtonArr.size(); i++) {
                HUAN_DropdownButton dropdownButton = dropdownButtonArr.get(i);
                if (dropdownButton.getSearchKey() != null) {
                    // Each button's search key becomes a parameter whose value is the button's
                    // current text, so a filter the user has picked narrows the next search.
                    reqDic.put(dropdownButton.getSearchKey(), dropdownButton.getText());
                }
            }
        }
        reqDic.put("key", searchKeyValue);
        reqDic.put("page", page + "");
        reqDic.put("PID", HUAN_DataRequest.PID);
        searchRequest.youSearch(reqDic);
        searchRequest.delegate = new HUAN_DataRequest.DataRequestDelegate() {
            @SuppressWarnings("unchecked")
            @Override
            public void finishedBlock(Map resultDic) {
                dismissProgressView();
                search_result_view.setVisibility(View.VISIBLE);
                // A positive page from the server overrides the local counter; a missing or zero
                // value keeps the page that was requested.
                if (HUAN_F.getInt(resultDic, "page") > 0) {
                    page = HUAN_F.getInt(resultDic, "page");
                }
                Map filterDic = HUAN_F.getMap(resultDic, "filterDic");  //公共筛选参数
                //更新下拉按钮
                if (dropdownButtonArr == null) {
                    // Runs only for the first reply. Each entry of filterDic becomes one button
                    // titled with its key, and each inner entry becomes an option labelled with
                    // the inner key, with its r value taken from that option's map.
                    List<List<HUAN_DropBean>> dataArr = new ArrayList();
                    List<String> dropdownButtonTitleArr = new ArrayList();
                    for (Iterator listIterator = filterDic.entrySet().iterator(); listIterator.hasNext(); ) {
                        List<HUAN_DropBean> dropBeanList = new ArrayList<>();
                        Map.Entry entry = (Map.Entry) listIterator.next();
                        dropdownButtonTitleArr.add((String) entry.getKey());
                        Map valueMap = HUAN_F.toMap(entry.getValue());
                        for (Iterator vIt = valueMap.entrySet().iterator(); vIt.hasNext(); ) {
                            Map.Entry vEntry = (Map.Entry) vIt.next();
                            String key = (String) vEntry.getKey();
                            Map vvMap = HUAN_F.toMap(vEntry.getValue());
                            String r = vvMap.get("r") + "";
                            HUAN_DropBean dropBean = new HUAN_DropBean(key);
                            dropBean.setR(r);
                            dropBeanList.add(dropBean);
                        }
                        // Options are put in the order defined by HUAN_DropBean's own comparison
                        // before they reach the button.
                        Collections.sort(dropBeanList);
                        dataArr.add(dropBeanList);
                    }
                    createDropdownButton(dropdownButtonTitleArr, dataArr);
                }


                List bookArr = HUAN_F.getList(resultDic, "bookArr");
                // Page 1 replaces the list and ends the refresh animation; later pages append to
                // it and end the load-more animation.
                if (page == 1) {
                    searchResultFragment.adapter.setNewData(bookArr);
                    searchResultFragment.refresh.finishRefresh();
                } else {
                    if (HUAN_F.len(bookArr) > 0) {
                        /*
                         * 去重
                         */
                        List<Map> newDataArr = new ArrayList();
                        // A new item is dropped when any item already shown has the same ID
                        // string. Example: with shown IDs 1, 2, 3 and a reply of 3, 4, only 4 is
                        // appended. Each new item is compared with every old one, so the cost
                        // grows with both list sizes.
                        List<Map> oldDataArr = searchResultFragment.adapter.getData();
                        for (int newI = 0; newI < HUAN_F.len(bookArr); newI++) {
                            Map newDic = HUAN_F.getMap(bookArr, newI);
                            String newDicID = HUAN_F.getStr(newDic, "ID");
                            boolean isDuplicate = false;
                            for (int oldI = 0; oldI < HUAN_F.len(oldDataArr); oldI++) {
                                Map oldDic = HUAN_F.getMap(oldDataArr, oldI);
                                String oldDicID = HUAN_F.getStr(oldDic, "ID");
                                if (newDicID.equals(oldDicID)) {
                                    isDuplicate = true;//重复
                                    break;
                                }
                            }
                            if (isDuplicate == false) { //不重复
                                newDataArr.add(newDic);
                            }
                        }
                        // Appends only the items that are not duplicates, which may be none;
                        // finishLoadMore still runs afterwards.
                        searchResultFragment.adapter.addData(newDataArr);
                    }
                    searchResultFragment.refresh.finishLoadMore();
                }

                // The check is made on the merged list, so a later page that adds nothing does not
                // raise the toast while earlier results remain.
                if (HUAN_F.len(searchResultFragment.adapter.getData()) == 0) {
                    Toast.makeText(HUAN_YouSearchResultActivity.this, HUAN_AbStrUtil.l10n("暂无搜索结果！"), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    @Override
    public void onDropItemSelect(int position) {
    }

    @Override
    public void onDropItemSelect(HUAN_DropdownButton dropdownButton, int position) {
        // Builds a key:value& summary of all filters, which is written to standard output and not
        // used anywhere else.
        String s = "";
        for (int i = 0; i < dropdownButtonArr.size(); i++) {
            HUAN_DropdownButton dButton = dropdownButtonArr.get(i);
            s += dButton.getSearchKey() + ":" + dButton.getText() + "&";
        }
        System.out.println(s);
        // Clears the shown results first, so the filtered first page replaces them and no old
        // items take part in the duplicate check.
        searchResultFragment.adapter.setNewData(new ArrayList<Map>());//重置
        showProgressView();
        page = 1;
        getData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_container) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate refers to this activity's views and fragment, so the request is cancelled
        // as the screen goes away.
        if (searchRequest != null) {
            searchRequest.cancel();
        }
    }
}
