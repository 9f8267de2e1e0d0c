/*
 * Keeps bookmarked posts in one table keyed by a unique post_id, and string settings in a second
 * table keyed by a unique setting_key. Writes come in pairs: insert only adds a row for a new key,
 * and update only changes a row that already exists, so the two count methods tell which of the
 * pair fits. Each call opens the database through the helper on demand. The cursor that
 * getAllItems returns stays open for its caller.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores bookmarked posts and a key-value table of settings (also used as the offline cache).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "blog_reader.db";
    /**
     * Raising this number runs onUpgrade on existing installs. That drops both tables, which
     * erases every stored bookmark and setting.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String TABLE_SETTINGS = "settings";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: BookmarksFragment reads columns 1 to 7 by index.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "post_id INTEGER UNIQUE, name TEXT, description TEXT, time_stamp TEXT, thumbnail TEXT, "
                + "author TEXT, url TEXT, category TEXT, is_protected INTEGER, post_password TEXT)");
        // setting_key is UNIQUE, so each key holds at most one value and a second insert for the
        // same key fails.
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "setting_key TEXT UNIQUE, setting_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        onCreate(db);
    }

    /**
     * Shared by insert and update so that both write the same nine columns. post_id is left out
     * because update matches on it rather than changing it.
     */
    private ContentValues itemValues(String name, String category, String thumbnail, String description,
                                     String url, String timeStamp, String author, int isProtected, String password) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("category", category);
        values.put("thumbnail", thumbnail);
        values.put("description", description);
        values.put("url", url);
        values.put("time_stamp", timeStamp);
        values.put("author", author);
        values.put("is_protected", isProtected);
        values.put("post_password", password);
        return values;
    }

    public void insertItem(int id, String name, String category, String thumbnail, String description,
                           String url, String timeStamp, String author, int isProtected, String password) {
        ContentValues values = itemValues(name, category, thumbnail, description, url, timeStamp, author, isProtected, password);
        values.put("post_id", id);
        // A duplicate post_id breaks the UNIQUE constraint. SQLiteDatabase.insert reports that by
        // returning -1 instead of throwing, and this result is ignored, so the old row stays as it
        // was.
        getWritableDatabase().insert(TABLE_BOOKMARKS, null, values);
    }

    public void updateItem(Integer id, String name, String category, String thumbnail, String description,
                           String url, String timeStamp, String author, int isProtected, String password) {
        // Matches on post_id, not on _id. When no bookmark has that id, no row changes and nothing
        // is added.
        getWritableDatabase().update(TABLE_BOOKMARKS,
                itemValues(name, category, thumbnail, description, url, timeStamp, author, isProtected, password),
                "post_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteItem(String id) {
        // Deleting an id that is not stored removes nothing and raises no error.
        getWritableDatabase().delete(TABLE_BOOKMARKS, "post_id = ?", new String[]{id});
    }

    public int getItemCount(String id) {
        // Since post_id is unique, the result is 0 or 1.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_BOOKMARKS, "post_id = ?", new String[]{id});
    }

    /**
     * Returns the bookmark with the same keys that AppUtils.saveItem reads, or null when there is none.
     */
    public JSONObject getItem(String id) {
        // The try-with-resources block closes the cursor on every return, including the
        // JSONException path.
        try (Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARKS, null, "post_id = ?", new String[]{id},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            JSONObject item = new JSONObject();
            // getColumnIndexOrThrow fails loudly when a column is missing, instead of reading at
            // index -1.
            item.put("id", cursor.getInt(cursor.getColumnIndexOrThrow("post_id")));
            for (String column : new String[]{"name", "category", "thumbnail", "description", "url", "author", "post_password"}) {
                item.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
            // The JSON key is timeStamp while the column is time_stamp. The other text columns
            // above use their column names as keys.
            item.put("timeStamp", cursor.getString(cursor.getColumnIndexOrThrow("time_stamp")));
            // The flag is stored as an integer and only 1 reads as true; 0 or any other value
            // gives false.
            item.put("is_protected", cursor.getInt(cursor.getColumnIndexOrThrow("is_protected")) == 1);
            return item;
        } catch (JSONException e) {
            // A JSON failure returns the same null as a missing bookmark.
            return null;
        }
    }

    public Cursor getAllItems() {
        // Returns the newest insert first: rows with _id 1, 2 and 3 come back as 3, 2, 1. The
        // caller owns the cursor and must close it.
        return getReadableDatabase().query(TABLE_BOOKMARKS, null, null, null, null, null, "_id DESC");
    }

    /**
     * Returns the stored value, or an empty string when the key is not stored.
     */
    public String getSetting(String key) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_SETTINGS, new String[]{"setting_value"},
                "setting_key = ?", new String[]{key}, null, null, null)) {
            // Index 0 is setting_value, the only column requested. A missing row and a NULL value
            // both read as an empty string.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }

    public int getSettingCount(String key) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_SETTINGS, "setting_key = ?", new String[]{key});
    }

    public void insertSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("setting_key", key);
        values.put("setting_value", value);
        getWritableDatabase().insert(TABLE_SETTINGS, null, values);
    }

    public void updateSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("setting_value", value);
        // As with updateItem, a key that has no row stays unstored, so a new key needs
        // insertSetting first.
        getWritableDatabase().update(TABLE_SETTINGS, values, "setting_key = ?", new String[]{key});
    }
}
