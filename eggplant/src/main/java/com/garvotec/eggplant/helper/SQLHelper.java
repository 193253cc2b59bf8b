package com.garvotec.eggplant.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.model.entity.CircleMsgEntity;
import com.garvotec.eggplant.model.entity.WorkEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading history: one row a comic, holding the chapter read last; saving a comic again moves
 * it to the front. The posts opened are kept the same way, one row a post.
 */
public class SQLHelper extends SQLiteOpenHelper {
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_ARTICLE = "article_history";
    private static SQLHelper instance;

    private SQLHelper() {
        super(App.getContext(), "eggplant.db", null, 1);
    }

    public static synchronized SQLHelper getInstance() {
        if (instance == null) {
            instance = new SQLHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " work_id INTEGER UNIQUE, title TEXT, thumb TEXT, category TEXT,"
                + " chapter_id INTEGER, chapter_title TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ARTICLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " article_id INTEGER UNIQUE, article TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves the comic with the chapter just opened (its id and title in chapter_id and subTitle).
     */
    public void saveHistory(WorkEntity work) {
        ContentValues values = new ContentValues();
        values.put("work_id", work.getId());
        values.put("title", work.getTitle());
        values.put("thumb", work.getThumb());
        values.put("category", work.getCategory());
        values.put("chapter_id", work.getChapter_id());
        values.put("chapter_title", work.getSubTitle());
        getWritableDatabase().insertWithOnConflict(TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The comics read, the last read first.
     */
    public List<WorkEntity> getHistory() {
        List<WorkEntity> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_HISTORY,
                new String[]{"work_id", "title", "thumb", "category", "chapter_id", "chapter_title"},
                null, null, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                list.add(new WorkEntity(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5)));
            }
        }
        return list;
    }

    public void deleteHistory(WorkEntity work) {
        getWritableDatabase().delete(TABLE_HISTORY, "work_id = ?", new String[]{String.valueOf(work.getId())});
    }

    /**
     * Saves the post just opened, as the server gave it.
     */
    public void saveArticle(CircleMsgEntity article) {
        ContentValues values = new ContentValues();
        values.put("article_id", article.getArticleId());
        values.put("article", new Gson().toJson(article));
        getWritableDatabase().insertWithOnConflict(TABLE_ARTICLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
