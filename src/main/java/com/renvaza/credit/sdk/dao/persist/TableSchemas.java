/*
 * Holds the CREATE TABLE statements for the two tables the provider serves. Each nested class
 * builds its SQL by concatenation and runs it with execSQL, which throws if the table already
 * exists.
 */
package com.renvaza.credit.sdk.dao.persist;

import android.database.sqlite.SQLiteDatabase;

public class TableSchemas {

	public static class BehaviorTable {

		public static void createTable(final SQLiteDatabase db) {
			// cstamp defaults to 0, so a new behavior row already counts as more than five minutes
			// old in the provider's reset check; _stat starts at 0.
			StringBuilder sb = new StringBuilder()
			.append("CREATE TABLE ").append("behavior").append(" ( ")
			.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("task_id").append(" TEXT,")
			.append("extra").append(" TEXT,")
			.append("stamp").append(" INTEGER NOT NULL,")
			.append("task_type").append(" INTEGER NOT NULL,")
			.append("estimate_credit").append(" INTEGER DEFAULT 0,")
			.append("credit").append(" INTEGER DEFAULT 0,")
			.append("cstamp").append(" INTEGER NOT NULL DEFAULT 0,")
			.append("_stat").append(" INTEGER DEFAULT 0")
			.append(");");
			db.execSQL(sb.toString());
		}

	}

	public static class TaskListTable {

		public static void createTable(final SQLiteDatabase db) {
			// _limit defaults to -1, and new tasks start with _stat 1, unlike behaviors, which
			// start at 0.
			StringBuilder sb = new StringBuilder()
			.append("CREATE TABLE ").append("task_list").append(" ( ")
			.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("task_id").append(" TEXT,")
			.append("title").append(" TEXT,")
			.append("desc").append(" INTEGER,")
			.append("detail").append(" TEXT,")
			.append("instruction").append(" TEXT,")
			.append("task_type").append(" INTEGER NOT NULL,")
			.append("credit").append(" INTEGER DEFAULT 0,")
			.append("_limit").append(" INTEGER DEFAULT -1,")
			.append("_interval").append(" INTEGER DEFAULT 0,")
			.append("stamp").append(" INTEGER NOT NULL,")
			.append("possibility").append(" TEXT,")
			.append("_stat").append(" INTEGER DEFAULT 1")
			.append(");");
			db.execSQL(sb.toString());
		}

	}

}
