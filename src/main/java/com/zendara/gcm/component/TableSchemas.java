/*
 * Creates the SQLite tables for accounts, messages, invitations, follows, friends and key-value
 * pairs, with one static createTable per nested class that issues a single CREATE TABLE statement
 * on the given database. Every table has an autoincrement _id key. All but the messages table add
 * a UNIQUE constraint with ON CONFLICT REPLACE, so inserting a row that matches an existing key
 * deletes the old row and stores the new one under a fresh _id. The statements have no IF NOT
 * EXISTS, so each runs once, on a database that lacks that table.
 */
package com.zendara.gcm.component;

import android.database.sqlite.SQLiteDatabase;

public class TableSchemas {

	/**
	 * 账户信息表
	 * 
	 */
	public static class AccountTable {
		public static void createTable(SQLiteDatabase db) {
			// ac_supa_no is unique, so a second insert with the same ac_supa_no leaves one row,
			// holding the new values under a new _id.
			db.execSQL("CREATE TABLE account ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "ac_login_type INTEGER NOT NULL,"
					+ "ac_supa_no TEXT NOT NULL,"
					+ "ac_name TEXT ,"
					+ "ac_nickname TEXT,"
					+ "ac_gender TEXT,"
					+ "ac_email TEXT,"
					+ "ac_picture_url TEXT,"
					+ "ac_picture_local TEXT,"
					+ "ac_birth TEXT,"
					+ "ac_status INTEGER NOT NULL,"
					+ "ac_sid TEXT NOT NULL,"
					+ "ac_domain TEXT ,"
					+ "ac_path TEXT ,"
					+ "ac_session_status INTEGER NOT NULL,"
					+ "ac_accesstoken TEXT,"
					+ "ac_mobile TEXT,"
					+ "ac_cn TEXT,"
					+ "ac_identity TEXT,"
					+ "ac_servertime INTEGER,"
					+ "ac_random TEXT,"
					+ "UNIQUE(ac_supa_no) ON CONFLICT REPLACE"
					+");");
		}
	}
	
	/**
	 * 信息表
	 *
	 */
	public static class MessagesTable{
		public static void createTable(SQLiteDatabase db){
			// Messages have no UNIQUE constraint, so the same msg_id can be stored twice, and
			// msg_type becomes 1 when an insert omits it.
			db.execSQL("CREATE TABLE messages ( " 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "msg_content TEXT," 
					+ "msg_id TEXT," 
					+ "msg_servertime INTEGER NOT NULL,"
					+ "msg_localtime INTEGER NOT NULL,"
					+ "msg_localexpire INTEGER,"
					+ "io_type INTEGER NOT NULL,"
					+ "msg_from TEXT," 
					+ "msg_to TEXT," 
					+ "msg_status INTEGER NOT NULL,"
					+ "servertime INTEGER,"
					+ "msg_type INTEGER DEFAULT 1" 
					+ ");");
		}
	}
	
	/**
	 * 邀请表
	 *
	 */
	public static class InvitationTable{
		public static void createTable(SQLiteDatabase db){
			// Uniqueness spans four columns, so an invitation with the same finvitation_supano,
			// owner and type is replaced only when finvitation_ctime also matches; a different
			// ctime adds a second row.
			db.execSQL("CREATE TABLE invitation ( " 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "finvitation_utype INTEGER NOT NULL,"
					+ "finvitation_supano TEXT NOT NULL,"
					+ "finvitaion_uname TEXT ,"
					+ "finvitation_nickname TEXT,"
					+ "finvitation_upic TEXT," 
					+ "finvitation_email TEXT,"
					+ "finvitation_owner TEXT NOT NULL,"
					+ "finvitation_type INTEGER NOT NULL,"
					+ "finvitation_ctime INTEGER NOT NULL,"
					+ "finvitation_mtime INTEGER ,"
					+ "finvitation_status INTEGER ,"
					+ "finvitation_valid INTEGER ,"
					+ "UNIQUE(finvitation_supano,"
					+ "finvitation_owner,"
					+ "finvitation_type,"
					+ "finvitation_ctime"
					+ ") ON CONFLICT REPLACE" 
					+ ");");
		}
	}
	
	/**
	 * 关注列表
	 *
	 */
	public static class FollowTable {
		public static void createTable(SQLiteDatabase db) {
			// Rows are unique per pair of friend_supa_no and self_supa, so one contact appears at
			// most once under each owner.
			db.execSQL("CREATE TABLE follow ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "friend_login_type INTEGER NOT NULL,"
					+ "friend_supa_no TEXT NOT NULL,"
					+ "friend_name TEXT ,"
					+ "friend_nickname TEXT,"
					+ "friend_gender TEXT,"
					+ "friend_email TEXT," 
					+ "friend_picture_url TEXT,"
					+ "friend_birth TEXT,"
					+ "friend_group TEXT,"
					+ "friend_type INTEGER ,"
					+ "self_supa TEXT NOT NULL,"
					+ "friend_time TEXT NOT NULL,"
					+ "friend_status INTEGER NOT NULL,"
					+ "ac_mobile TEXT,"
					+ "ac_cn TEXT,"
					+ "UNIQUE(friend_supa_no,"
					+ "self_supa"
					+") ON CONFLICT REPLACE" 
					+ ");");
		}
	}
	
	/**
	 * 好友列表
	 *
	 */
	public static class FriendTable {
		public static void createTable(SQLiteDatabase db) {
			// Same columns and constraint as the follow table, stored in a separate table named
			// friend.
			db.execSQL("CREATE TABLE friend ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "friend_login_type INTEGER NOT NULL,"
					+ "friend_supa_no TEXT NOT NULL,"
					+ "friend_name TEXT ,"
					+ "friend_nickname TEXT,"
					+ "friend_gender TEXT,"
					+ "friend_email TEXT," 
					+ "friend_picture_url TEXT,"
					+ "friend_birth TEXT,"
					+ "friend_group TEXT,"
					+ "friend_type INTEGER ,"
					+ "self_supa TEXT NOT NULL,"
					+ "friend_time TEXT NOT NULL,"
					+ "friend_status INTEGER NOT NULL,"
					+ "ac_mobile TEXT,"
					+ "ac_cn TEXT,"
					+ "UNIQUE(friend_supa_no,"
					+ "self_supa"
					+") ON CONFLICT REPLACE" 
					+ ");");
		}
	}
	
	/**
	 * 键值表
	 *
	 */
	public static class KeyValueTable {
		public static void createTable(SQLiteDatabase db) {
			// The unique key makes every insert act as an upsert: writing an existing key replaces
			// that key's row and value.
			db.execSQL("CREATE TABLE keyvalue ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "key TEXT NOT NULL,"
					+ "value TEXT,"
					+ "UNIQUE(key"
					+") ON CONFLICT REPLACE" 
					+ ");");
		}
	}
}
