/*
 * Keeps favourite videos in one SQLite table and reads them back as FavoriteItem objects, newest
 * first. The helper creates the table on the first open, and getAllFavorites queries it through
 * the readable database.
 */
package helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnonor.crafts.others.FavoriteItem;

import java.util.ArrayList;

/** The saved favourite videos (SQLite), newest first. */
public class FavoritesDatabase extends SQLiteOpenHelper {
    public FavoritesDatabase(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // code is the primary key, so the table holds at most one row per video code.
        db.execSQL("CREATE TABLE favorites (code TEXT PRIMARY KEY, title TEXT, channel TEXT, thumbnail TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<FavoriteItem> getAllFavorites() {
        ArrayList<FavoriteItem> items = new ArrayList<>();
        // try-with-resources closes the cursor even if building an item throws. An empty table
        // gives an empty list.
        try (Cursor c = getReadableDatabase().query("favorites", new String[]{"code", "title", "channel", "thumbnail"},
                null, null, null, null, "rowid DESC")) {
            while (c.moveToNext()) {
                items.add(new FavoriteItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return items;
    }
}
