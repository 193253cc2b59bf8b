/*
 * Drives the 我的 tab through a Phone. The tests cover its category pages, their saved order, moving
 * books into folders and deleting them, folder deletion, the 正在下载 timer, permission callbacks and
 * reopening the last played chapter. Static helpers find the HUAN_PubMineFragment among the top
 * activity's fragments and reach each page through the pager adapter's getItem. They read a page's
 * name from its "category" argument and its titles from adapter data. The delete-screen tests
 * reuse freshInstall, titles and tapBook. Every test starts from freshInstall, and tests that need
 * stored state write their files after it, so those files are the only state present when the
 * Phone starts.
 */
package com.telvivia.bizhi1.pub.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.HUAN_F;
import com.telvivia.bizhi1.StandIn;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.pub.activity.HUAN_PubMoveActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;
import com.telvivia.bizhi1.pub.activity.HUAN_TabActivity;
import com.telvivia.bizhi1.you.activity.HUAN_YouPlayerActivity;
import com.telvivia.bizhi1.you.utils.HUAN_MusicService;
import com.telvivia.bizhi1.you.activity.HUAN_YouBookDetailActivity;
import com.telvivia.bizhi1.you.utils.HUAN_YouDownloadRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.host.Phone;
import standin.host.Services;

/** The 我的 tab: its category pages, their order, edit mode, folders and 播放中. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Services.class)
public class HUAN_PubMineFragmentTest extends StandIn {
    /** The app as just installed: the host keeps its external files between the tests of a class. */
    public static void freshInstall() {
        // Removes the whole directory that HUAN_F.getFilePathDirectory names, together with every
        // stored list, order and download record.
        HUAN_F.rm(new File(HUAN_F.getFilePathDirectory()));
    }

    @Before
    public void install() {
        freshInstall();
    }

    /**
     * Fails with an AssertionError rather than returning null, so callers can chain on the result.
     */
    public static HUAN_PubMineFragment mine(Phone phone) {
        for (Fragment f : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof HUAN_PubMineFragment) {
                return (HUAN_PubMineFragment) f;
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    /** The category page of the 我的 tab at this position. */
    public static HUAN_PubMineListFragment page(Phone phone, int position) {
        // Goes through the adapter's getItem with a position rather than the fragment manager, so
        // a page is found by its place in the pager.
        return (HUAN_PubMineListFragment) ((FragmentPagerAdapter) mine(phone).vp.getAdapter()).getItem(position);
    }

    /** The category pages' names in the order shown. */
    public static List<String> pages(Phone phone) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mine(phone).vp.getAdapter().getCount(); i++) {
            // A page's name is its "category" argument, so the list follows the pager's order, not
            // the stored order file.
            names.add(page(phone, i).getArguments().getString("category"));
        }
        return names;
    }

    /** The titles the page of this category lists. */
    public static List<String> titles(Phone phone, String category) {
        // A category that is not shown gives indexOf -1, which is then passed on as the position.
        HUAN_PubMineListFragment page = page(phone, pages(phone).indexOf(category));
        List<String> titles = new ArrayList<>();
        // Reads adapter data rather than views, so rows off screen still count.
        for (Object book : ((BaseQuickAdapter) page.rv.getAdapter()).getData()) {
            titles.add(HUAN_F.getStr(book, "title"));
        }
        return titles;
    }

    /** Taps the book at this row of the category's page. */
    public static void tapBook(Phone phone, String category, int row) {
        // Unlike titles, this needs the row bound: findViewHolderForAdapterPosition gives null for
        // a row not laid out; the settle afterwards lets the opened screen start.
        page(phone, pages(phone).indexOf(category)).rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        phone.settle(500);
    }

    /** Opens a book of the 有声 tab and taps 收藏 on its detail screen. */
    static void favourite(Phone phone, String title) {
        phone.step("tap:有声");
        // Waits for the book to be listed, and then for the detail screen to show its download
        // view, before tapping 收藏.
        until(phone, () -> phone.find(title) != null);
        phone.step("tap:" + title);
        until(phone, () -> phone.top() instanceof HUAN_YouBookDetailActivity && phone.find("tv_download") != null);
        phone.step("tap:收藏");
        phone.step("back");
        phone.step("tap:我的");
    }

    @Test
    public void favouriteFromDetailIsListedUnder我的收藏AndOpensTheDetail() {
        Phone phone = new Phone(HUAN_TabActivity.class);
        favourite(phone, "西游记");
        // The default order has six pages, and 我的收藏 comes first.
        assertEquals(List.of("我的收藏", "电脑上传", "历史记录", "我的书签", "下载完成", "正在下载"), pages(phone));
        until(phone, () -> titles(phone, "我的收藏").equals(List.of("西游记")));

        tapBook(phone, "我的收藏", 0);
        Activity detail = phone.top();
        assertTrue(detail instanceof HUAN_YouBookDetailActivity);
        // The detail screen gets the book as JSON in KEY_BOOK, and its ID must be a01.
        assertEquals("a01", HUAN_F.getStr(HUAN_F.toJsonObj(detail.getIntent().getStringExtra("KEY_BOOK")), "ID"));
    }

    /** Lays a row's handle under a finger and drags it down by this many rows, as a person sorts. */
    static void drag(Phone phone, RecyclerView list, int position, int rows) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View handle = row.findViewById(R.id.img_item_edit);
        // The finger goes on the handle's centre in list coordinates, which is the row's offset
        // plus the handle's offset within the row.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves 5 px per step with a 20 ms settle each, up to rows heights plus half a row; for
        // rows 2 and 100 px rows that is 250 px in 50 steps, and the release point uses the same
        // distance.
        for (int dy = 5; dy <= rows * row.getHeight() + row.getHeight() / 2; dy += 5) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy, 0));
            phone.settle(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x,
                y + rows * row.getHeight() + row.getHeight() / 2f, 0));
        phone.settle(1000);
    }

    @Test
    public void pagesDraggedIntoANewOrderAreSavedAndComeBackInIt() {
        Phone phone = new Phone(HUAN_TabActivity.class);
        phone.step("tap:我的");
        phone.step("tap:edit_btn");
        // Dragging 我的收藏 two rows down makes it third; the new order must be saved, used for the
        // pages and the navigator's data, and read back by a second Phone.
        drag(phone, mine(phone).lv_drag_sort, 0, 2);

        List<String> order = List.of("电脑上传", "历史记录", "我的收藏", "我的书签", "下载完成", "正在下载");
        assertEquals(order, HUAN_F.read("FILE_XIAO_sortedMineMemuArr.json"));
        assertEquals(order, pages(phone));
        assertEquals(order, mine(phone).commonNavigatorAdapter.getmData());

        Phone again = new Phone(HUAN_TabActivity.class);
        assertEquals(order, pages(again));
    }

    @Test
    public void aSavedOrderGetsTheUploadPageSecondAndUnsortedFoldersLast() {
        // The saved order lacks 电脑上传 and the folder 听书; loading inserts 电脑上传 second and appends
        // 听书, and the other default pages are not shown.
        HUAN_F.write("FILE_XIAO_sortedMineMemuArr.json", List.of("下载完成", "我的收藏"));
        HUAN_F.write("FILE_XIAO_customMemuArr.json", List.of("听书"));
        Phone phone = new Phone(HUAN_TabActivity.class);
        assertEquals(List.of("下载完成", "电脑上传", "我的收藏", "听书"), pages(phone));
        // The rewritten order file gains 电脑上传 but not the folder, which stays only in
        // customMemuArr.
        assertEquals(List.of("下载完成", "电脑上传", "我的收藏"), HUAN_F.read("FILE_XIAO_sortedMineMemuArr.json"));

        // Switching tabs and back must rebuild the same four pages.
        phone.step("tap:有声");
        phone.step("tap:我的");
        assertEquals(List.of("下载完成", "电脑上传", "我的收藏", "听书"), pages(phone));
    }

    @Test
    public void the正在下载PageStopsItsTimerWithItsViewAndTheViewBringsItBack() {
        // A queued book gives 正在下载 something to track; the finally clears the queue because
        // HUAN_YouDownloadRequest.shared() persists across tests.
        HUAN_YouDownloadRequest.shared().willLoadBookMArr.add(book("a01", "西游记"));
        try {
            Phone phone = new Phone(HUAN_TabActivity.class);
            phone.step("tap:我的");
            phone.step("tap:正在下载");
            // 正在下载 is page 5 in the default order.
            HUAN_PubMineListFragment page = page(phone, 5);
            assertNotNull(ReflectionHelpers.getField(page, "downloadProgressTimer"));
            // Leaving the page must clear both its rv and its timer, and returning must start the
            // timer again.
            phone.step("tap:我的收藏");
            assertNull(page.rv);
            assertNull(ReflectionHelpers.getField(page, "downloadProgressTimer"));
            phone.step("tap:正在下载");
            assertNotNull(ReflectionHelpers.getField(page, "downloadProgressTimer"));
        } finally {
            HUAN_YouDownloadRequest.shared().willLoadBookMArr.clear();
        }
    }

    @Test
    public void anInterruptedPermissionRequestIsNotTakenAsGranted() {
        Phone phone = new Phone(HUAN_TabActivity.class);
        List<Boolean> granted = new ArrayList<>();
        // Each answer appends one boolean; across the two requests three falses are expected, and
        // none may read as granted when the result arrays are empty.
        HUAN_PublicActivity.onRequestPermissions(new String[]{Manifest.permission.CAMERA}, granted::add);
        phone.top().onRequestPermissionsResult(1, new String[0], new int[0]);
        // asked while the activity's request is still open, Android answers the activity at once with empty arrays
        HUAN_PublicFragment.onRequestPermissions(new String[]{Manifest.permission.CAMERA}, granted::add);
        mine(phone).onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(List.of(false, false, false), granted);
    }

    /** The EditText of the dialog shown last. */
    static EditText dialogField() {
        // Walks the latest dialog's views breadth first, appending each group's children to the
        // list it is iterating by index, and returns the first EditText.
        List<View> views = new ArrayList<>(List.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof EditText) {
                return (EditText) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(j));
                }
            }
        }
        throw new AssertionError("no text field");
    }

    /** In edit mode on the current page, checks its first book and opens 移动到. */
    static void moveFirstBook(Phone phone) {
        phone.step("tap:btn_edit");
        // Checks the first book on whichever page the pager shows, then opens 移动到, which must be
        // HUAN_PubMoveActivity.
        page(phone, mine(phone).vp.getCurrentItem()).rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.step("tap:btn_move");
        assertTrue(phone.top() instanceof HUAN_PubMoveActivity);
    }

    static void newFolder(Phone phone, String name) {
        // Types the folder name into the dialog's only text field and confirms.
        phone.step("tap:新建");
        dialogField().setText(name);
        phone.step("tap:确定");
    }

    @Test
    public void booksMoveIntoANewFolderPageAndAreBatchDeletedThere() {
        Phone phone = new Phone(HUAN_TabActivity.class);
        favourite(phone, "西游记");
        until(phone, () -> titles(phone, "我的收藏").size() == 1);
        moveFirstBook(phone);
        newFolder(phone, "听书");
        // Tapping the new folder moves the book into it; the folder page is placed right after
        // 我的收藏, the pager switches to it at index 1, and favourites become empty.
        phone.step("tap:听书");

        assertEquals(List.of("我的收藏", "听书", "电脑上传", "历史记录", "我的书签", "下载完成", "正在下载"), pages(phone));
        assertEquals(1, mine(phone).vp.getCurrentItem());
        until(phone, () -> titles(phone, "听书").equals(List.of("西游记")));
        assertEquals(List.of(), HUAN_F.read("FILE_favoriteArr.json"));

        // A batch delete in edit mode empties the folder's page and its stored array, and leaves
        // edit mode, so the button reads 编辑 again.
        phone.step("tap:btn_edit");
        page(phone, 1).rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.step("tap:批量删除");
        until(phone, () -> titles(phone, "听书").isEmpty());
        assertEquals(List.of(), HUAN_F.read("FILE_XIAO_MINE_CATEGORY_听书_Arr.json"));
        assertEquals("编辑", ((TextView) phone.find("btn_edit")).getText().toString());
    }

    static Map book(String id, String title) {
        Map book = new HashMap();
        book.put("ID", id);
        book.put("title", title);
        // bookType 1 is set on every seeded book.
        book.put("bookType", 1);
        return book;
    }

    @Test
    public void aNewFolderShowsAsAPageEvenWhenNothingIsMovedIntoIt() {
        // A seeded favourite gives moveFirstBook a row; creating a folder without moving anything
        // still adds it as the last page and saves it in customMemuArr.
        HUAN_F.write("FILE_favoriteArr.json", List.of(book("a01", "西游记")));
        Phone phone = new Phone(HUAN_TabActivity.class);
        moveFirstBook(phone);
        newFolder(phone, "听书");
        assertTrue(phone.find("听书") != null);
        phone.step("back");
        assertEquals(List.of("我的收藏", "电脑上传", "历史记录", "我的书签", "下载完成", "正在下载", "听书"), pages(phone));
        assertEquals(List.of("听书"), HUAN_F.read("FILE_XIAO_customMemuArr.json"));
    }

    @Test
    public void aLongPressedFolderIsDeletedWithItsBooks() {
        HUAN_F.write("FILE_favoriteArr.json", List.of(book("a01", "西游记")));
        // Two folders named in both stored lists, with 听书 holding a02; a long press and 确定 remove
        // 听书's page, its customMemuArr entry and its category file, while 评书 stays.
        HUAN_F.write("FILE_XIAO_customMemuArr.json", List.of("听书", "评书"));
        HUAN_F.write("FILE_XIAO_sortedMineMemuArr.json", List.of("我的收藏", "电脑上传", "历史记录", "我的书签", "下载完成", "正在下载", "听书", "评书"));
        HUAN_F.write("FILE_XIAO_MINE_CATEGORY_听书_Arr.json", List.of(book("a02", "三国演义")));
        Phone phone = new Phone(HUAN_TabActivity.class);
        moveFirstBook(phone);
        phone.find("听书").performLongClick();
        phone.settle(300);
        phone.step("tap:确定");
        phone.step("back");

        assertEquals(List.of("我的收藏", "电脑上传", "历史记录", "我的书签", "下载完成", "正在下载", "评书"), pages(phone));
        assertEquals(List.of("评书"), HUAN_F.read("FILE_XIAO_customMemuArr.json"));
        assertFalse(HUAN_F.isExist("FILE_XIAO_MINE_CATEGORY_听书_Arr.json"));
    }

    @Test
    public void 播放中AndTheHistoryPageOpenTheLastPlayedChapterInThePlayer() {
        Phone phone = new Phone(HUAN_TabActivity.class);
        phone.step("tap:有声");
        until(phone, () -> phone.find("西游记") != null);
        phone.step("tap:西游记");
        until(phone, () -> phone.find("第3集") != null);
        phone.step("tap:第3集");
        // Waits until HUAN_MusicService is running, so 第3集 is recorded as played before the player
        // is left.
        until(phone, () -> Services.get(HUAN_MusicService.class) != null);
        phone.step("tap:back_btn");
        phone.step("back");
        phone.step("tap:我的");
        phone.step("tap:历史记录");
        until(phone, () -> titles(phone, "历史记录").equals(List.of("西游记")));
        // The history entry must reopen the player at 第3集; 播放中 must then open it for a01 at the
        // same chapter.
        tapBook(phone, "历史记录", 0);
        assertEquals("第3集", ((TextView) phone.find("tv_chapter_title")).getText().toString());
        phone.step("back");
        phone.step("tap:播放中");

        assertTrue(phone.top() instanceof HUAN_YouPlayerActivity);
        assertEquals("a01", phone.top().getIntent().getStringExtra("ID"));
        assertEquals("第3集", ((TextView) phone.find("tv_chapter_title")).getText().toString());
    }
}
