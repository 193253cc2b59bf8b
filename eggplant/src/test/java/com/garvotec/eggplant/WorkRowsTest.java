package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.garvotec.eggplant.adapter.ChooseImageAdapter;
import com.garvotec.eggplant.adapter.ComicListAdapter;
import com.garvotec.eggplant.adapter.FollowedAdapter;
import com.garvotec.eggplant.adapter.HomeItemAdapter;
import com.garvotec.eggplant.adapter.OwnWorkAdapter;
import com.garvotec.eggplant.config.C;
import com.garvotec.eggplant.helper.UpdateFollowsHelper;
import com.garvotec.eggplant.model.entity.AttentionCollectEntity;
import com.garvotec.eggplant.model.entity.HomeMultipleItem;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import standin.eggplant.EggplantServer;

public class WorkRowsTest extends RowsTest {
    /**
     * Three works in Gson's lenient form, with unquoted names and single quotes, which fromJson
     * accepts. createDate is in seconds since the epoch, and the third work has none.
     */
    private static final String WORKS = "[{id:1,title:'茄子大冒险',subTitle:'第3话 晴天',thumb:'" + picture("cover_a.png")
            + "',createDate:1709620200},{id:2,title:'番茄恋曲',subTitle:'第1话 初见',thumb:'" + picture("cover_b.png")
            + "',createDate:1709706600},{id:3,title:'土豆侦探',subTitle:'序章',thumb:'" + picture("cover_c.png") + "'}]";

    @Test
    public void ownWorksShowTheirPublishTimeWithoutFollowButton() {
        OwnWorkAdapter adapter = new OwnWorkAdapter();
        adapter.setNewData(entities(WorkEntity.class, WORKS));
        List<View> rows = show(adapter);
        assertEquals("茄子大冒险", text(rows.get(0), R.id.tvTitle));
        assertEquals("第3话 晴天", text(rows.get(0), R.id.tvAuthor));
        // The expected text is built with the same pattern in the default zone, so it follows the
        // machine's zone rather than a fixed one.
        assertEquals("发布时间：" + DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochSecond(1709620200)), text(rows.get(0), R.id.tvReadNum));
        assertEquals("番茄恋曲", text(rows.get(1), R.id.tvTitle));
        for (View row : rows) {
            // Invisible rather than gone, so the button still takes its space in the row.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.btnFollow).getVisibility());
            waitForPicture(row, R.id.imgThumb);
        }
    }

    @Test
    public void rankRowsBoundAgainPastTheTopThreeShowNoRankIcon() {
        HomeItemAdapter adapter = new HomeItemAdapter();
        // Style 0 is a category row and style 1 a work under it; the second work, in row 2, gets a
        // rank icon.
        adapter.setNewData(entities(HomeMultipleItem.class, "[{style:0,category:'人气榜'},{style:1,title:'茄子大冒险'},"
                + "{style:1,title:'番茄恋曲'}]"));
        List<View> rows = show(adapter);
        assertNotNull(((ImageView) rows.get(2).findViewById(R.id.imgLevel)).getDrawable());
        // without a category row above, no row has a rank
        for (View row : showAgain(rows, adapter, entities(HomeMultipleItem.class,
                "[{style:1,title:'辣椒'},{style:1,title:'黄瓜'},{style:1,title:'白菜'}]"))) {
            assertNull(((ImageView) row.findViewById(R.id.imgLevel)).getDrawable());
        }
    }

    @Test
    public void collectedComicsShowTheirFollowStateAndReportTheButton() {
        FollowedAdapter adapter = new FollowedAdapter();
        adapter.setNewData(entities(AttentionCollectEntity.class, "[{title:'茄子大冒险',thumb:'" + picture("cover_a.png")
                + "',isFollow:1},{title:'番茄恋曲',thumb:'" + picture("cover_b.png") + "',isFollow:0}]"));
        List<View> rows = show(adapter);
        assertEquals("茄子大冒险", text(rows.get(0), R.id.tvTitle));
        assertEquals("茄子大冒险", text(rows.get(0), R.id.tvReadNum));
        // isFollow 1 shows 已关注 with the button selected; isFollow 0 shows 关注 unselected.
        assertEquals("已关注", text(rows.get(0), R.id.btnFollow));
        assertTrue(rows.get(0).findViewById(R.id.btnFollow).isSelected());
        assertEquals("番茄恋曲", text(rows.get(1), R.id.tvTitle));
        assertEquals("关注", text(rows.get(1), R.id.btnFollow));
        assertFalse(rows.get(1).findViewById(R.id.btnFollow).isSelected());
        waitForPicture(rows.get(0), R.id.imgThumb);
        waitForPicture(rows.get(1), R.id.imgThumb);
        rows.get(0).findViewById(R.id.btnFollow).performClick();
        // The click reaches the child listener that show sets, and it is recorded as view name and
        // position.
        assertEquals(Arrays.asList("btnFollow@0"), clicks);
    }

    @Test
    public void followsAreMarkedInTheAdaptersWorks() {
        ComicListAdapter adapter = new ComicListAdapter(C.Recommend.MY);
        adapter.setNewData(entities(WorkEntity.class, WORKS));
        show(adapter);
        // The ids need not follow the list's order: works 3 and 1, in rows 2 and 0, are both
        // marked.
        UpdateFollowsHelper.markFollowed(adapter, Arrays.asList(3, 1));
        List<View> rows = rows(adapter.getRecyclerView());
        assertEquals("已关注", text(rows.get(0), R.id.btnFollow));
        assertEquals("关注", text(rows.get(1), R.id.btnFollow));
        assertEquals("已关注", text(rows.get(2), R.id.btnFollow));
        // Work 2 is not in the list and keeps isFollow 0 in the data itself.
        assertEquals(0, adapter.getData().get(1).getIsFollow());
    }

    /** A picked file, the stand-in's picture under that name, or a name with no file. */
    private String file(String name, boolean exists) throws Exception {
        // Files.copy throws if the target already exists, so each existing name can be made only
        // once.
        File file = new File(app.getCacheDir(), name);
        if (exists) {
            try (InputStream in = EggplantServer.class.getResourceAsStream("img/page_1.png")) {
                Files.copy(in, file.toPath());
            }
        }
        return file.getPath();
    }

    @Test
    public void pickedMediaShowTheirPictureThenTheAddTileBelowTheMaximum() throws Exception {
        // a compressed picture shows its copy, a GIF itself (its copy is never made), a video itself
        List<LocalMedia> media = Arrays.asList(
                new LocalMedia(file("a.jpg", false), file("a_small.jpg", true), "image/jpeg"),
                new LocalMedia(file("b.gif", true), file("b_small.jpg", false), "image/gif"),
                new LocalMedia(file("c.mp4", true), null, "video/mp4"));
        // The maximum is four: three media fill rows 0 to 2 and the add tile is row 3.
        ChooseImageAdapter adapter = new ChooseImageAdapter(4);
        adapter.setNewData(media);
        List<View> rows = show(adapter);
        assertEquals(4, rows.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, rows.get(i).findViewById(R.id.btnDel).getVisibility());
            // Only the video, at index 2, shows the play icon.
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, rows.get(i).findViewById(R.id.imgPlayer).getVisibility());
            waitForPicture(rows.get(i), R.id.image);
        }
        View add = rows.get(3);
        assertEquals(R.mipmap.addimg_1x, drawableRes((ImageView) add.findViewById(R.id.image)));
        assertEquals(View.INVISIBLE, add.findViewById(R.id.btnDel).getVisibility());
        rows.get(1).findViewById(R.id.btnDel).performClick();
        add.findViewById(R.id.image).performClick();
        // Both clicks are recorded in order. The tile's position, 3, lies past the data, and
        // nothing is removed, because the listener only records.
        assertEquals(Arrays.asList("btnDel@1", "image@3"), clicks);

        ChooseImageAdapter full = new ChooseImageAdapter(3);
        full.setNewData(media);
        // With a maximum of three and three media, no add tile is added.
        assertEquals(3, show(full).size());
    }
}
