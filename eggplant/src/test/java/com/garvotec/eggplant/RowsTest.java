package com.garvotec.eggplant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of adapters that no screen hosts, in a RecyclerView on a bare activity, with the
 * entities as the server would give them.
 */
public abstract class RowsTest extends StandInTest {
    /** Child clicks reported by the adapter shown, as "viewName@position". */
    protected final List<String> clicks = new ArrayList<>();

    protected List<View> show(BaseQuickAdapter<?, ?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        adapter.bindToRecyclerView(recycler);
        adapter.setOnItemChildClickListener((a, view, position) ->
                clicks.add(view.getResources().getResourceEntryName(view.getId()) + "@" + position));
        activity.setContentView(recycler);
        List<View> rows = rows(recycler);
        assertEquals(adapter.getItemCount(), rows.size());
        return rows;
    }

    /** Gives the adapter shown new data: the rows shown before are bound again, to other items. */
    protected static <T> List<View> showAgain(List<View> shown, BaseQuickAdapter<T, ?> adapter, List<T> data) {
        adapter.setNewData(data);
        return rows((RecyclerView) shown.get(0).getParent());
    }

    protected static <T> List<T> entities(Class<T> type, String json) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    /** A picture the stand-in serves. */
    protected static String picture(String file) {
        return "http://api.eggplant.example/img/" + file;
    }

    /** Waits for Glide to show a loaded picture in the row's view. */
    protected static void waitForPicture(View row, int id) {
        ImageView view = row.findViewById(id);
        waitUntil(() -> view.getDrawable() instanceof BitmapDrawable);
    }

    protected static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
