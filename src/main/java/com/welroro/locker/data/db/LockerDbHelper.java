/*
 * Opens locker.db at schema version 6 and creates the news, favorite and category tables through
 * each DAO's table builder.
 */
package com.welroro.locker.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LockerDbHelper extends SQLiteOpenHelper {

	public LockerDbHelper(Context context) {
		super(context, "locker.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		NewsDao.NewsContract.table.createTable(db);
		FavoriteDao.FavoriteContract.table.createTable(db);
		CategoryDao.CategoryTable.table.createTable(db);
	}

	// Creates or rebuilds the tables that were added or changed in later schema versions
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			FavoriteDao.FavoriteContract.table.createTable(db);
		}
		// Rebuilding drops the old table, so stored categories are lost and must be saved again.
		// An upgrade from version 3, for example, keeps favorites but recreates both the category
		// and news tables.
		if (oldVersion < 5) {
			CategoryDao.CategoryTable.table.dropTable(db);
			CategoryDao.CategoryTable.table.createTable(db);
		}
		if (oldVersion < 6) {
			NewsDao.NewsContract.table.dropTable(db);
			NewsDao.NewsContract.table.createTable(db);
		}
	}

}
