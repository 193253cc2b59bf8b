/*
 * Hosts four fragment pages in a ViewPager kept in step with a RadioGroup of tabs, and drives the
 * history page's edit bar. The history fragment reports edit-mode changes back through
 * OnEditListener. The bar's buttons call select, deselect, delete and exit on that same fragment.
 * editStatus records whether none, some or all rows are checked, and it sets the select-all label
 * and whether delete is enabled. The options menu opens the category screen, or the search screen
 * for comics only or for everything.
 */
package com.garvotec.eggplant.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvotec.eggplant.R;
import com.garvotec.eggplant.fragment.CommentFragment;
import com.garvotec.eggplant.fragment.FollowedFragment;
import com.garvotec.eggplant.fragment.HistoryFragment;
import com.garvotec.eggplant.listener.OnEditListener;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher: the reading history, the followed comics and my comments (on comics, on posts) as
 * pages, and the bar that edits the history (select all or none, delete the checked rows, leave
 * edit mode); its menu is the way into the categories and the search.
 */
public class MainActivity extends AppCompatActivity implements OnEditListener {

    /**
     * How many history rows are checked: none, some, or all.
     */
    public enum EditStatus {
        NO_CHOOSE, CHOOSE, ALL_CHOOSE
    }

    @BindView(R.id.rgTab)
    RadioGroup mRgTab;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.layoutEdit)
    View mLayoutEdit;
    @BindView(R.id.btnSelectAll)
    TextView mBtnSelectAll;
    @BindView(R.id.btnDelete)
    TextView mBtnDelete;

    /**
     * Kept so the edit bar's buttons can reach the same history page the pager shows.
     */
    private HistoryFragment historyFragment;
    /**
     * Starts at NO_CHOOSE, so delete is disabled and the first select-all tap checks every row.
     */
    private EditStatus editStatus = EditStatus.NO_CHOOSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        historyFragment = new HistoryFragment();
        historyFragment.setEditListener(this);
        // The list's order is the page order: history is page 0, followed comics 1, comic comments
        // 2 and post comments 3.
        List<Fragment> pages = Arrays.asList(historyFragment, new FollowedFragment(),
                CommentFragment.newInstance(CommentFragment.TYPE_COMIC), CommentFragment.newInstance(CommentFragment.TYPE_ARTICLE));
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // A checked tab moves the pager to that tab's index among the group's children, so the
        // tabs must be laid out in page order; the third child goes to page 2.
        mRgTab.setOnCheckedChangeListener((group, checkedId) -> mViewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId))));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swiped page checks the tab at the same index. RadioGroup.check ignores an id
                // that is already checked, so the two listeners stop after one round.
                mRgTab.check(mRgTab.getChildAt(position).getId());
            }
        });
    }

    public void setEditStatus(EditStatus status) {
        editStatus = status;
        // Only ALL_CHOOSE labels the button deselect_all. Delete is disabled only under NO_CHOOSE,
        // so CHOOSE and ALL_CHOOSE both enable it.
        mBtnSelectAll.setText(status == EditStatus.ALL_CHOOSE ? R.string.deselect_all : R.string.select_all);
        mBtnDelete.setEnabled(status != EditStatus.NO_CHOOSE);
    }

    public void onEnterEditMode() {
        // Entering edit mode resets the status, so the bar opens with delete disabled.
        setEditStatus(EditStatus.NO_CHOOSE);
        mLayoutEdit.setVisibility(View.VISIBLE);
    }

    public void onExitEditMode() {
        mLayoutEdit.setVisibility(View.GONE);
    }

    @Override
    public void onEditModeChanged(boolean inEditMode) {
        // Only shows or hides the bar; editStatus stays as it was.
        mLayoutEdit.setVisibility(inEditMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEditableChanged(boolean editable) {
        // Losing editability hides the bar; gaining it shows nothing until edit mode is entered.
        if (!editable) {
            mLayoutEdit.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnSelectAll)
    void onClickSelectAll() {
        // Acts as a toggle: from ALL_CHOOSE it clears every row, and from NO_CHOOSE or CHOOSE it
        // checks every row.
        if (editStatus == EditStatus.ALL_CHOOSE) {
            historyFragment.deselectAll();
            setEditStatus(EditStatus.NO_CHOOSE);
        } else {
            historyFragment.selectAll();
            setEditStatus(EditStatus.ALL_CHOOSE);
        }
    }

    @OnClick(R.id.btnDelete)
    void onClickDelete() {
        // Deletes the rows the history page has checked; editStatus is not changed here.
        historyFragment.deleteSelected();
    }

    @OnClick(R.id.btnExitEdit)
    void onClickExitEdit() {
        historyFragment.exitEditMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_category) {
            CategoryActivity.start(this);
        } else if (item.getItemId() == R.id.action_search) {
            SearchActivity.start(this, SearchActivity.TYPE_COMIC);
        } else if (item.getItemId() == R.id.action_search_all) {
            SearchActivity.start(this, SearchActivity.TYPE_ALL);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
