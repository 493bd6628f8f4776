/*
 * Persists grouped category options in the category table and reads them back. saveCategories
 * flattens a map of option lists into rows and replaces the whole table. loadCategories rebuilds
 * the map keyed by each row's lang column, and getChosenCategoryValues joins the values of the
 * chosen rows for the language stored in shared preferences. Exceptions are swallowed throughout,
 * and failures come back as null or zero.
 */
package com.welroro.locker.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.util.ArrayMap;

import com.zendara.core.app.App;
import com.zendara.tools.locker.data.dao.DataProvider;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.welroro.locker.db.schema.Columns.ColumnType;
import com.welroro.locker.db.schema.TableBuilder;
import com.welroro.locker.parser.OptionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CategoryDao extends BaseDao {

	/**
	 * The database helper uses this schema to create and drop the table; its column names must
	 * match the keys used in toContentValues and readCategory.
	 */
	public static final class CategoryTable implements BaseColumns {
		public static final TableBuilder table;
		static {
			table = new TableBuilder("category")
			.addColumn("name", ColumnType.TEXT)
			.addColumn("value", ColumnType.INTEGER)
			.addColumn("color", ColumnType.TEXT)
			.addColumn("lang", ColumnType.TEXT)
			.addColumn("lang_title", ColumnType.TEXT)
			.addColumn("choose", ColumnType.INTEGER);
		}
	}

	@Override
	protected Uri getTableUri() {
		return DataProvider.categoryUri;
	}

	public CategoryDao(Context context) {
		super(context);
	}

	/**
	 * The map keys are not stored: each row's lang comes from the item's subtitle, so a reload
	 * groups by subtitle, not by the original keys. The delete runs before the insert, so an
	 * exception during insertion leaves the table empty and is dropped.
	 */
	public void saveCategories(ArrayMap<String,List<OptionItem>> categories) {
		try {
			clearCategories();
			final List<ContentValues> values = new ArrayList<>();
			Set<String> keys = categories.keySet();
			for (String key : keys) {
				List<OptionItem> subCategories = categories.get(key);
				for (OptionItem subCategory : subCategories) {
					ContentValues cv = toContentValues(subCategory);
					values.add(cv);
				}
			}
			bulkInsert2(values.toArray(new ContentValues[values.size()]));
		} catch (Exception e) {
		}
	}
	
	public int clearCategories() {
		int count = 0;
		try {
			count = delete2(null, null);
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * Returns null when there is no cursor or anything throws, and an empty map for an empty
	 * table.
	 */
	public ArrayMap<String,List<OptionItem>> loadCategories() {
		ArrayMap<String,List<OptionItem>> categories;
		Cursor cursor = null;
		try {
			cursor = queryTable(null, null, null, null);
			if (cursor == null) return null;
			categories = new ArrayMap<String,List<OptionItem>>();
			if (cursor.moveToFirst()) {
				do {
					OptionItem subCategory = readCategory(cursor);
					// If readCategory returned null, reading subtitle throws and the whole load
					// returns null.
					List<OptionItem> list = categories.get(subCategory.subtitle);
					if (list == null) {
						list = new ArrayList<OptionItem>();
						categories.put(subCategory.subtitle, list);
					}
					list.add(subCategory);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) cursor.close();
		}
		return categories;
	}
	
	/**
	 * The language defaults to Locale.US's code when none is stored. For chosen rows with values 3
	 * and 7, the buffer becomes ",3,7" and the result is "3,7". With no matching rows the result
	 * is an empty string; null comes back only when there is no cursor or an exception occurs.
	 */
	public String getChosenCategoryValues() {
		String result = null;
		StringBuffer sb = new StringBuffer();
		String av = SharedPrefStore.getString(App.getInstance(), "key_locker_choose_language", Locale.US.getLanguage());
		Cursor cursor = null;
		try {
			cursor = queryTable(new String[] {"value"}, 
					"lang = ? AND choose = ?", 
					new String[] {av,"1"}, null);
			if (cursor == null) return result;
			if (cursor.moveToFirst()) {
				do {
					String value = cursor.getString(cursor.getColumnIndex("value"));
					sb.append(',').append(value);
				} while(cursor.moveToNext());
			}
			// Drops the leading comma added before each value; on an empty buffer it removes
			// nothing.
			sb.delete(0, 1);
			result = sb.toString();
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	private OptionItem readCategory(Cursor cursor) {
		OptionItem subCategory;
		try {
			subCategory = new OptionItem();
			subCategory.text = cursor.getString(cursor.getColumnIndex("name"));
			subCategory.value = cursor.getString(cursor.getColumnIndex("value"));
			subCategory.color = cursor.getString(cursor.getColumnIndex("color"));
			subCategory.subtitle = cursor.getString(cursor.getColumnIndex("lang"));
			subCategory.langTitle = cursor.getString(cursor.getColumnIndex("lang_title"));
			// Only a stored 1 counts as chosen, matching the 1 or 0 written by toContentValues.
			subCategory.chosen = cursor.getInt(cursor.getColumnIndex("choose")) == 1;
		} catch (Exception e) {
			subCategory = null;
		}
		return subCategory;
	}

	private ContentValues toContentValues(OptionItem info) {
		ContentValues cv = new ContentValues();
		cv.put("name", info.text);
		cv.put("value", info.value);
		cv.put("color", info.color);
		cv.put("lang", info.subtitle);
		cv.put("lang_title", info.langTitle);
		cv.put("choose", info.chosen ? 1 : 0);
		return cv;
	}
	
}
