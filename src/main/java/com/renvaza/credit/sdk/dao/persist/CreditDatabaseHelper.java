/*
 * Opens the SQLite database named credit at schema version 1 and, on first creation, builds the
 * task_list and behavior tables inside one transaction.
 */
package com.renvaza.credit.sdk.dao.persist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CreditDatabaseHelper extends SQLiteOpenHelper {

	public CreditDatabaseHelper(Context context) {
		super(context, "credit", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		TableSchemas.TaskListTable.createTable(db);
		TableSchemas.BehaviorTable.createTable(db);
		// Without this mark, endTransaction rolls back both tables.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
