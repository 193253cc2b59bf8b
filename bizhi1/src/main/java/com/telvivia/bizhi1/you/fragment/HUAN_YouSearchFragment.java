/*
 * Runs the search screen: a query box with a search icon, plus a two-page ViewPager of keyword
 * lists (hot keys on page 0, history on page 1) mirrored by two radio buttons. A non-empty query,
 * from the icon or the keyboard's search key, is saved to the front of the history file on an
 * AsyncTask, the keyboard is hidden and HUAN_YouSearchResultActivity opens with the text as an
 * extra. A keyword tapped in either page comes back through searchKeyClicked, which only fills the
 * box.
 */
package com.telvivia.bizhi1.you.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.fragment.HUAN_PublicFragment;
import com.telvivia.bizhi1.pub.utils.HUAN_AbStrUtil;
import com.telvivia.bizhi1.you.activity.HUAN_YouSearchResultActivity;
import com.example.guard.HUAN_F;

import java.util.ArrayList;
import java.util.List;

public class HUAN_YouSearchFragment extends HUAN_PublicFragment
        implements View.OnClickListener, HUAN_YouSearchHotkeyFragment.SearchHotkeyDelegate, ViewPager.OnPageChangeListener {

    /**
     * Becomes true on the first onResume in which the inherited shouldInit is true and is not
     * reset afterwards; until then onResume skips refreshing the hot-key page.
     */
    private boolean isInited = false;

    ImageView search_iv;

    EditText search_text;

    RadioGroup radiogroup;

    RadioButton radioButtonSearchHot;//热门搜索

    RadioButton radioButtonSearchHistory;//历史搜索

    ViewPager vp;

    private HUAN_YouSearchHotkeyFragment searchHotkeyFragment;

    private HUAN_YouSearchHotkeyFragment searchHistoryFragment;

    /**
     * Created once; a later initUI keeps it and swaps its pages through reloadData instead of
     * attaching a second adapter and listener.
     */
    CategoryFragmentAdapter vpFragmentAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initViewAndData() {
        initUI();
    }

    private void initUI() {
        search_iv = rootView.findViewById(R.id.search_iv);
        search_iv.setOnClickListener(this);

        search_text = rootView.findViewById(R.id.search_text);

        radiogroup = rootView.findViewById(R.id.radiogroup);

        radioButtonSearchHot = rootView.findViewById(R.id.btn_search_hot);
        radioButtonSearchHistory = rootView.findViewById(R.id.btn_search_history);
        vp = rootView.findViewById(R.id.vp);

        // Only the visible labels go through l10n; the category strings given to newInstance stay
        // raw because the hotkey fragment compares its category against that exact text.
        radioButtonSearchHot.setText(HUAN_AbStrUtil.l10n("热门搜索"));
        radioButtonSearchHistory.setText(HUAN_AbStrUtil.l10n("历史搜索"));

        List<Fragment> fs = new ArrayList<>();
        searchHotkeyFragment = HUAN_YouSearchHotkeyFragment.newInstance("热门搜索");
        searchHotkeyFragment.delegate = this;
        fs.add(searchHotkeyFragment);

        searchHistoryFragment = HUAN_YouSearchHotkeyFragment.newInstance("历史搜索");
        searchHistoryFragment.delegate = this;
        fs.add(searchHistoryFragment);

        if (vpFragmentAdapter == null) {
            vpFragmentAdapter = new CategoryFragmentAdapter(getChildFragmentManager(), fs);
            vp.setAdapter(vpFragmentAdapter);
            vp.addOnPageChangeListener(this);
        } else {
            vpFragmentAdapter.reloadData(fs);
        }

        // Turns the keyboard's action key into a search key, which the listener sends down the
        // same path as tapping the icon.
        search_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    toSearchResultActivity();
                    return false;
                }else
                    return false;
            }
        });

        // Set before the checked-change listener is attached, so this initial state moves no page
        // and triggers no refresh.
        radioButtonSearchHot.setChecked(true);
        radioButtonSearchHistory.setChecked(false);

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A button moves the pager and refreshes that page; a swipe sets the buttons in
                // onPageSelected, which fires this listener again, but that call targets the page
                // already shown, which ViewPager does not select twice, so the loop ends.
                switch (checkedId) {
                    case R.id.btn_search_history://搜索历史
                        vp.setCurrentItem(1,true);
                        searchHistoryFragment.refresh(true);
                        break;
                    case R.id.btn_search_hot:
                        vp.setCurrentItem(0,true);
                        searchHotkeyFragment.refresh(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isInited && shouldInit)
        {
            isInited = true;
        }

        // Reuses the existing page 0 fragment; passing true lets it skip the network unless its
        // hot-key cache is empty or older than the refresh interval.
        if (isInited && vpFragmentAdapter != null && vpFragmentAdapter.getCount() > 0) {
            ((HUAN_YouSearchHotkeyFragment) vpFragmentAdapter.getItem(0)).refresh(true);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // toSearchResultActivity already hides the keyboard when it proceeds; hiding it here too
        // covers an empty query, where that method returns early.
        if(v.getId()==R.id.search_iv) {
            toSearchResultActivity();

            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0); //隐藏键盘
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (0 == position) {
            radioButtonSearchHot.setChecked(true);
            radioButtonSearchHistory.setChecked(false);
        } else {
            radioButtonSearchHot.setChecked(false);
            radioButtonSearchHistory.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Fills the box with the tapped keyword, puts the caret after its last character and raises
     * the keyboard, leaving the user to start the search; mContext must be an AppCompatActivity or
     * the cast throws.
     */
    @Override
    public void searchKeyClicked(String key) {
        search_text.setText(key);
        search_text.setSelection(key.length());

        showSoftInputFromWindow((AppCompatActivity) this.mContext, search_text);
    }

    void toSearchResultActivity()
    {
        // When HUAN_F.len reports zero for the typed text, nothing is saved and no screen opens.
        if (HUAN_F.len(search_text.getText().toString()) == 0)return;

        // The history write runs in the background while the result screen starts at once, so that
        // screen can open before the file is updated.
        new AddToHistoryTask().execute(search_text.getText().toString());

        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0); //隐藏键盘
        }
        Intent it = new Intent(mContext, HUAN_YouSearchResultActivity.class);
        it.putExtra("com.telvivia.bizhi1.ui.act.YOU_SEARCH_KEY", search_text.getText().toString());
        startActivity(it);
    }


    /**
     * Moves the searched key to the front of the stored history. With history [a, b, c] and key b,
     * b is removed from index 1 leaving [a, c], then inserted at 0 giving [b, a, c]; a new key d
     * gives [d, a, b, c]. Only the first equal entry is removed.
     */
    class AddToHistoryTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... words) {
            //存入历史记录
            String FILE_HISTORY = "FILE_YOU_searchHistoryArr.json";

            Object historyJson = HUAN_F.read(FILE_HISTORY);
            List<Object> historyArr = HUAN_F.toList(historyJson);

            // A null result from the read or conversion starts a fresh list, so the first search
            // creates the history.
            if (historyArr == null) {
                historyArr = new ArrayList<Object>();
            }

            String key = words[0];

            for (int i = 0 ;i < historyArr.size() ; i++) {
                if (key.equals(HUAN_F.toString(historyArr.get(i)))) {
                    historyArr.remove(i);
                    break;
                }
            }

            historyArr.add(0, key);
            HUAN_F.write(FILE_HISTORY, historyArr);

            return 2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
            }
        }
    }


    private class CategoryFragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        private FragmentManager fm;

        public CategoryFragmentAdapter(FragmentManager fm, List<Fragment> fs) {
            super(fm);
            this.fragments = fs;
            this.fm = fm;
        }

        public void reloadData(List<Fragment> fs) {
            if (fragments != null) {
                // FragmentPagerAdapter reuses fragments it finds by a tag built from the pager id
                // and position, so the old pages are removed from the child manager first or the
                // pager would keep showing them instead of the new list.
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : fragments) {
                    ft.remove(f);
                }
                ft.commit();
                // Completes the removal before notifyDataSetChanged makes the pager ask for items
                // again.
                fm.executePendingTransactions();
            }

            fragments = fs;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages from the
            // current list after reloadData.
            return POSITION_NONE;
        }


    }

    private void showSoftInputFromWindow(Activity activity, EditText editText) {
        // The box is made focusable and given focus first, since showSoftInput opens the keyboard
        // only for the view holding input focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search_text, InputMethodManager.SHOW_IMPLICIT);
    }
}
