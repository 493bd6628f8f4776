/*
 * Keeps favorited feed items in a table capped at 50 rows, reached through a content URI, and
 * rebuilds them as FeedItem objects. addFavorite uses count, oldestFavorite and deleteById to make
 * room, then inserts the row built by toContentValues. listFavorites and oldestFavorite read rows
 * back through readRow, which reverses that mapping. The query and write methods catch every
 * exception and report failure as null, 0 or nothing.
 */
package com.welroro.locker.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zendara.tools.locker.data.dao.DataProvider;
import com.welroro.locker.db.schema.Columns;
import com.welroro.locker.db.schema.TableBuilder;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.ItemParser;
import com.welroro.locker.parser.NewsInfo;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao extends BaseDao {

    public FavoriteDao(Context ctx) {
        super(ctx);
    }

    @Override
    protected Uri getTableUri() {
        return DataProvider.favoriteUri;
    }

    public void addFavorite(NewsInfo item) {
        try {
            // Only one row is removed per call. With 50 rows, the oldest goes and the new insert
            // brings the total back to 50. If count fails it returns 0, so nothing is removed.
            if (count() >= 50) {
                FeedItem oldest = oldestFavorite();
                if (oldest != null) {
                    deleteById(oldest.uniqueId);
                }
            }
            // toContentValues stamps fav_time with the current time, so the new item is the newest
            // and the last to be evicted.
            insert2(toContentValues(item));
        } catch (Exception ignored) {
        }
    }

    public List<FeedItem> listFavorites() {
        Cursor cur = null;
        try {
            // The LIMIT rides inside the sort argument, so at most 50 rows come back, newest
            // favorite first. A null cursor or an exception yields null, while an empty table
            // yields an empty list.
            cur = queryTable(null, null, null, FavoriteColumns.FAVORITE_TIME + " DESC LIMIT 50");
            if (cur == null) return null;

            List<FeedItem> list = new ArrayList<FeedItem>();
            if (cur.moveToFirst()) {
                do {
                    FeedItem item = readRow(cur);
                    if (item != null) {
                        list.add(item);
                    }
                } while (cur.moveToNext());
            }
            return list;
        } catch (Exception ignored) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    public FeedItem oldestFavorite() {
        Cursor cur = null;
        try {
            // Ascending fav_time with LIMIT 1 picks the earliest favorite. The result is null when
            // the table is empty, the cursor is null or the row cannot be parsed.
            cur = queryTable(null, null, null, FavoriteColumns.FAVORITE_TIME + " ASC LIMIT 1");
            if (cur == null) return null;

            if (cur.moveToFirst()) {
                return readRow(cur);
            }
        } catch (Exception ignored) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    public int deleteById(String uniqueId) {
        try {
            // Returns the number of rows removed, or 0 if the delete throws.
            return delete2(FavoriteColumns.UNIQUE_ID + " = ?", new String[]{uniqueId});
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Interface fields are implicitly public static final. These names must match the columns
     * declared in FavoriteContract and those read in readRow.
     */
    private static interface FavoriteColumns {

        String CATEGORY = "category";

        String DATA_WEIGHT = "weight";

        String SERVER_TIME = "server_time";

        String ORIGINAL_JSON = "json";

        String IMAGE_LOADED_STATUS = "image_loaded";

        public static final String FAVORITE_TIME = "fav_time";
        public static final String UNIQUE_ID = "unique_id";
        public static final String MODE = "mode";

    }

    /**
     * Schema for the favorite table. _ID comes from BaseColumns, and unique_id carries a UNIQUE
     * constraint.
     */
    public static final class FavoriteContract implements BaseColumns {
        public static final TableBuilder table = new TableBuilder("favorite")
                .addColumn(FavoriteColumns.CATEGORY, Columns.ColumnType.INTEGER)
                .addColumn(FavoriteColumns.DATA_WEIGHT, Columns.ColumnType.INTEGER)
                .addColumn(FavoriteColumns.SERVER_TIME, Columns.ColumnType.TEXT)
                .addColumn(FavoriteColumns.ORIGINAL_JSON, Columns.ColumnType.TEXT)
                .addColumn(FavoriteColumns.FAVORITE_TIME, Columns.ColumnType.TEXT)
                .addConstrainedColumn(FavoriteColumns.UNIQUE_ID, Columns.ColumnConstraint.UNIQUE, Columns.ColumnType.TEXT)
                .addColumn(FavoriteColumns.IMAGE_LOADED_STATUS, Columns.ColumnType.INTEGER)
                .addColumn(FavoriteColumns.MODE, Columns.ColumnType.INTEGER);

    }

    public final FeedItem readRow(Cursor cur) {
        FeedItem item = null;
        try {
            long sequence = 0;
            try {
                // A missing or non-numeric server_time leaves sequence at 0, because Long.valueOf
                // throws NumberFormatException for null as well.
                sequence = Long.valueOf(cur.getString(cur.getColumnIndex(FavoriteColumns.SERVER_TIME)));
            } catch (NumberFormatException e) {
            }
            item = ItemParser.createItem(
                    cur.getInt(cur.getColumnIndex(FavoriteColumns.CATEGORY)),
                    sequence, cur.getString(cur.getColumnIndex(FavoriteColumns.ORIGINAL_JSON)));

            // Rows that ItemParser cannot turn into an item stay null. Every favorite is returned
            // with isSticky true, and the row _ID goes into resultCode.
            if (item != null) {
                item.resultCode = cur.getInt(cur.getColumnIndex(FavoriteContract._ID));
                item.uniqueId = cur.getString(cur.getColumnIndex(FavoriteColumns.UNIQUE_ID));
                item.priority = cur.getInt(cur.getColumnIndex(FavoriteColumns.IMAGE_LOADED_STATUS));
                item.isSticky = true;
                item.position = cur.getInt(cur.getColumnIndex(FavoriteColumns.MODE));
            }
        } catch (Exception e) {
            // Any other failure, such as a column absent from the cursor, makes the row read as
            // null, and the list readers skip it.
            item = null;
        }
        return item;
    }

    public int count() {
        Cursor cur = null;
        try {
            // Only _ID is projected because just the row count is used.
            cur = query2(new String[]{FavoriteContract._ID}, null, null, null);
            return cur == null ? 0 : cur.getCount();
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return 0;
    }

    private ContentValues toContentValues(FeedItem item) {
        ContentValues values = new ContentValues();
        values.put(FavoriteColumns.CATEGORY, item.type);
        values.put(FavoriteColumns.DATA_WEIGHT, item.dataWeight);
        values.put(FavoriteColumns.SERVER_TIME, item.sequence);
        values.put(FavoriteColumns.ORIGINAL_JSON, item.rawJson);
        values.put(FavoriteColumns.FAVORITE_TIME, System.currentTimeMillis());
        values.put(FavoriteColumns.UNIQUE_ID, item.uniqueId);
        // image_loaded always starts at 0, whatever the item holds.
        values.put(FavoriteColumns.IMAGE_LOADED_STATUS, 0);
        values.put(FavoriteColumns.MODE, item.position);
        return values;
    }
}
