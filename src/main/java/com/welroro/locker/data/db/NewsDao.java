/*
 * Caches feed items in a news table behind a content URI. It supports paged reads, read and
 * favorite flags, image-load status with change notification, and counts of unread rows. insertAll
 * replaces two categories of rows in one bulk insert. deleteExpired runs in the background under a
 * per-instance lock and removes day-old rows, using findOlderThan to learn which cached image
 * files to delete. readRow and toContentValues convert between rows and FeedItem. The data methods
 * catch exceptions and return null, 0 or nothing.
 */
package com.welroro.locker.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lanvavik.launcher.download.ResourceDownloader;
import com.zendara.tools.locker.data.dao.DataProvider;
import com.welroro.locker.task.ExecutorManager;
import com.welroro.locker.task.PoolTypes;
import com.welroro.locker.db.schema.Columns;
import com.welroro.locker.db.schema.TableBuilder;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.ItemParser;

import java.util.ArrayList;
import java.util.List;

public class NewsDao extends BaseDao {
    /**
     * Serializes the background cleanups started by deleteExpired on this instance, so two runs do
     * not interleave.
     */
    private Object lock = new Object();

    public NewsDao(Context ctx) {
        super(ctx);
    }

    @Override
    protected Uri getTableUri() {
        return DataProvider.newsUri;
    }

    /**
     * Only rows of category 8 and 11 are removed before inserting; rows of other categories stay.
     * Each new row starts unread (mark 0) with image_loaded 0. An empty list still clears those
     * categories. A null list throws after the deletes, and that exception is swallowed.
     */
    public void insertAll(List<FeedItem> list) {
        try {
            deleteByCategory(8);
            deleteByCategory(11);
            List<ContentValues> vals = new ArrayList<ContentValues>();
            for (FeedItem f : list) {
                vals.add(toContentValues(f));
            }
            bulkInsert2(vals.toArray(new ContentValues[vals.size()]));
        } catch (Exception ignored) {
        }
    }

    public void markRead(String uniqueId) {
        try {
            ContentValues con = new ContentValues();
            con.put(NewsColumns.MARK, 1);
            // String.valueOf turns a null id into the text "null" rather than throwing.
            update2(con, NewsColumns.UNIQUE_ID + " = ?", new String[]{String.valueOf(uniqueId)});
        } catch (Exception ignored) {
        }
    }

    public void setFavorite(String uniqueId, int favorite) {
        try {
            ContentValues con = new ContentValues();
            con.put(NewsColumns.IS_FAVORITE, favorite);
            update2(con, NewsColumns.UNIQUE_ID + " = ?", new String[]{String.valueOf(uniqueId)});
        } catch (Exception ignored) {
        }
    }

    public void setImageLoaded(String uniqueId, int status) {
        try {
            ContentValues con = new ContentValues();
            con.put(NewsColumns.IMAGE_LOADED_STATUS, status);
            update2(con, NewsColumns.UNIQUE_ID + " = ?", new String[]{String.valueOf(uniqueId)});
            // The notification URI carries the unique_id as a query parameter, so observers can
            // tell which item's status changed.
            Uri uri = getTableUri().buildUpon().appendQueryParameter("unique_id", uniqueId).build();
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception ignored) {
        }
    }

    public List<FeedItem> loadPage(int mark, int offset) {
        List<FeedItem> list = null;
        Cursor cur = null;
        try {
            // A mark of -1 means no filter on mark; otherwise only rows with that mark are read.
            // Either way, rows with image_loaded 2 are hidden. Results are sorted by server_time
            // then weight, both descending, 20 per page, so offset 40 yields rows 41 to 60.
            if (mark == -1) {
                cur = queryTable(null, NewsColumns.IMAGE_LOADED_STATUS + " <> 2", null,
                        NewsColumns.SERVER_TIME + " DESC," + NewsColumns.DATA_WEIGHT + " DESC" + " LIMIT " + 20 + " OFFSET " + offset);
            } else {
                cur = queryTable(null, NewsColumns.IMAGE_LOADED_STATUS + " <> 2 AND "
                        + NewsColumns.MARK + "=? ", new String[]{String.valueOf(mark)}, NewsColumns.SERVER_TIME + " DESC," + NewsColumns.DATA_WEIGHT + " DESC"
                        + " LIMIT " + 20 + " OFFSET " + offset);
            }
            if (cur == null) return list;

            list = new ArrayList<FeedItem>();
            if (cur.moveToFirst()) {
                do {
                    FeedItem item = readRow(cur);
                    if (item != null) {
                        list.add(item);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception ignored) {
            // Any failure returns null rather than a partial list, and finally still closes the
            // cursor.
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    public int deleteAll() {
        try {
            // A null selection removes every row. Returns the count, or 0 on failure.
            return delete2(null, null);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Removes, in the background, items older than one day before {@code now} together with their images.
     */
    public void deleteExpired(final long now) {
        // The work runs on the LOW_IO pool, so this method returns at once.
        ExecutorManager.getInstance().execute2(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // 1000*60*60*24 = 86,400,000 ms, one day, which fits in int before widening to
                    // long. For example, now = 100,000,000 gives a deadline of 13,600,000.
                    long deadLine = now - (1000 * 60 * 60 * 24);
                    try {
                        List<FeedItem> items = findOlderThan(deadLine);
                        // Nothing is deleted unless findOlderThan finds a row. The delete then
                        // covers every row older than the deadline, including rows with
                        // image_loaded 2 that findOlderThan leaves out, but image files are
                        // removed only for the rows found.
                        if (items != null && items.size() > 0) {
                            delete2(NewsColumns.SERVER_TIME + " < ?", new String[]{String.valueOf(deadLine)});
                            deleteImages(items);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }, PoolTypes.PoolType.LOW_IO, null);
    }

    public List<FeedItem> findOlderThan(long time) {
        Cursor cur = null;
        try {
            // Same age test as deleteExpired's delete, but rows with image_loaded 2 are excluded,
            // and no sort order is applied.
            cur = queryTable(null, NewsColumns.IMAGE_LOADED_STATUS + " <> 2 AND " + NewsColumns.SERVER_TIME + " < ?", new String[]{String.valueOf(time)}, null);
            if (cur == null) return null;
            List<FeedItem> result = new ArrayList<FeedItem>();
            if (cur.moveToFirst()) {
                do {
                    FeedItem item = readRow(cur);
                    if (item != null) {
                        result.add(item);
                    }
                } while (cur.moveToNext());
            }
            return result;
        } catch (Exception ignored) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    private void deleteImages(List<FeedItem> items) {
        for (FeedItem item : items) {
            // Cache files are keyed by uniqueId, and the result of delete is ignored. An exception
            // here stops the remaining deletions and is caught in deleteExpired.
            ResourceDownloader.getDiskCache().getCacheFile(item.uniqueId).delete();
        }
    }

    public int deleteByCategory(int type) {
        try {
            // The category number is passed as a string argument. Returns the number of rows
            // removed, or 0 on failure.
            return delete2(NewsColumns.CATEGORY + " = ?", new String[]{String.valueOf(type)});
        } catch (Exception ignored) {
        }
        return 0;
    }

    public int deleteById(String uniqueId) {
        try {
            return delete2(NewsColumns.UNIQUE_ID + " = ?", new String[]{String.valueOf(uniqueId)});
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Names must match NewsContract. Several of them are the same as the favorite table's column
     * names.
     */
    private static interface NewsColumns {

        String CATEGORY = "category";

        String DATA_WEIGHT = "weight";

        String SERVER_TIME = "server_time";

        String ORIGINAL_JSON = "json";

        String MARK = "mark";
        String IMAGE_LOADED_STATUS = "image_loaded";

        String IS_FAVORITE = "favorite";
        public static final String UNIQUE_ID = "unique_id";

    }

    /**
     * Schema for the news table, with _ID from BaseColumns and unique_id marked UNIQUE.
     */
    public static final class NewsContract implements BaseColumns {
        public static final TableBuilder table = new TableBuilder("news")
                .addColumn(NewsColumns.CATEGORY, Columns.ColumnType.INTEGER)
                .addColumn(NewsColumns.DATA_WEIGHT, Columns.ColumnType.INTEGER)
                .addColumn(NewsColumns.SERVER_TIME, Columns.ColumnType.TEXT)
                .addColumn(NewsColumns.ORIGINAL_JSON, Columns.ColumnType.TEXT)
                .addColumn(NewsColumns.MARK, Columns.ColumnType.INTEGER)
                .addConstrainedColumn(NewsColumns.UNIQUE_ID, Columns.ColumnConstraint.UNIQUE, Columns.ColumnType.TEXT)
                .addColumn(NewsColumns.IMAGE_LOADED_STATUS, Columns.ColumnType.INTEGER)
                .addColumn(NewsColumns.IS_FAVORITE, Columns.ColumnType.INTEGER);

    }

    public final FeedItem readRow(Cursor cur) {
        FeedItem item = null;
        try {
            long sequence = 0;
            try {
                // A null or non-numeric server_time leaves sequence at 0.
                sequence = Long.valueOf(cur.getString(cur.getColumnIndex(NewsColumns.SERVER_TIME)));
            } catch (NumberFormatException e) {
            }
            item = ItemParser.createItem(
                    cur.getInt(cur.getColumnIndex(NewsColumns.CATEGORY)),
                    sequence, cur.getString(cur.getColumnIndex(NewsColumns.ORIGINAL_JSON)));

            // mark goes into sortOrder and image_loaded into priority. Only a favorite value of 1
            // sets isSticky; any other value gives false.
            if (item != null) {
                item.resultCode = cur.getInt(cur.getColumnIndex(NewsContract._ID));
                item.sortOrder = cur.getInt(cur.getColumnIndex(NewsColumns.MARK));
                item.uniqueId = cur.getString(cur.getColumnIndex(NewsColumns.UNIQUE_ID));
                item.priority = cur.getInt(cur.getColumnIndex(NewsColumns.IMAGE_LOADED_STATUS));
                item.isSticky = cur.getInt(cur.getColumnIndex(NewsColumns.IS_FAVORITE)) == 1;
            }
        } catch (Exception e) {
            item = null;
        }
        return item;
    }

    public int countUnread() {
        Cursor cur = null;
        try {
            // Counts rows with mark 0, image_loaded neither 2 nor -1, and category 3, 9 or 22,
            // projecting only _ID since just the count is used.
            cur = query2(new String[]{NewsContract._ID},
                    NewsColumns.MARK + "=?" + " AND " + NewsColumns.IMAGE_LOADED_STATUS + " <> 2 AND " + NewsColumns.IMAGE_LOADED_STATUS + " <> -1 AND "
                            + NewsColumns.CATEGORY + " in (3,9,22)",
                    new String[]{String.valueOf(0)}, null);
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
        values.put(NewsColumns.CATEGORY, item.type);
        values.put(NewsColumns.DATA_WEIGHT, item.dataWeight);
        values.put(NewsColumns.SERVER_TIME, item.sequence);
        values.put(NewsColumns.ORIGINAL_JSON, item.rawJson);
        values.put(NewsColumns.MARK, 0);
        values.put(NewsColumns.UNIQUE_ID, item.uniqueId);
        values.put(NewsColumns.IMAGE_LOADED_STATUS, 0);
        // isSticky is stored as 1 or 0 so that readRow's check for 1 restores it.
        values.put(NewsColumns.IS_FAVORITE, item.isSticky ? 1 : 0);
        return values;
    }
}
