/*
 * Tracks completed credit tasks as rows in the provider's record table, moving them between status
 * 0 (pending), 2 and 1 (done). save inserts a pending row, listPending takes every pending row by
 * switching it to 2, and the caller then passes those same records to markDone or revertToPending,
 * which only touch rows at 2, so listPending must come first. Nested subclasses preset the task
 * type, and two of them change how extra is built or deduplicated.
 */
package com.renvaza.credit.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renvaza.credit.sdk.dao.persist.CreditProvider;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分任务
 *
 */
public class TaskRecord {
	public int taskId = -1;
	
	public int taskType = -1;

	public long stamp = -1;
	
	public int status = -1;
	
	public long closeStamp = -1;

	public long updatedStamp = -1;
	
	public String extra = null;
	
	public long id = -1;
	
	public TaskRecord(){}
	
	/**
	 * Subclasses override this to derive extra when the field is unset; save stores whatever it
	 * returns.
	 */
	public String getExtra(){
		return extra;
	}
	
	/**
	 * Reads the row at the cursor's current position; updatedStamp is read from the same "stamp"
	 * column as stamp, and closeStamp holds the time listPending set.
	 */
	public static TaskRecord fromCursor(Cursor cursor){
		TaskRecord mTask = new TaskRecord();
		mTask.id = cursor.getInt(cursor.getColumnIndex("_id"));
		mTask.extra = cursor.getString(cursor.getColumnIndex("extra"));
		mTask.stamp = cursor.getLong(cursor.getColumnIndex("stamp"));
		mTask.status = cursor.getInt(cursor.getColumnIndex("_stat"));
		mTask.closeStamp = cursor.getLong(cursor.getColumnIndex("cstamp"));
		mTask.taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
		mTask.taskId = cursor.getInt(cursor.getColumnIndex("task_id"));
		mTask.updatedStamp = cursor.getLong(cursor.getColumnIndex("stamp"));
		return mTask;
	}

	/**
	 * Returns 0 when the query yields no cursor or getCount throws.
	 */
	public static int countPending(Context context){
		Cursor cursor = context.getContentResolver().query(CreditProvider.RECORD_URI, null, "_stat=0", null, null); 
		if(cursor != null){
			try{
				return cursor.getCount();
			}catch(Exception e){
				
			}finally{
				try{
					cursor.close();
				}catch(Exception e){}
			}
		}
		return 0;
	}
	
	/**
	 * Reads pending rows newest first, then moves them all to status 2 with cstamp set to now in
	 * one update. The "_stat=0" guard skips rows no longer pending; if no row changes, an empty
	 * list is returned, but a partial change still returns the full list.
	 */
	public static List<TaskRecord> listPending(Context context){
		List<TaskRecord> mRets = new ArrayList<TaskRecord>();
		Cursor cursor = context.getContentResolver().query(CreditProvider.RECORD_URI, null, "_stat=0", null, "_id desc"); 
		if(cursor != null){
			try{
				if(cursor.moveToFirst()){
					do{
						mRets.add(TaskRecord.fromCursor(cursor));
					}while(cursor.moveToNext());
				}
			}catch(Exception e){
				
			}finally{
				if(cursor != null) cursor.close();
			}
		}
		if(mRets.size() != 0){
			//把记录ID拼起来，将其状态改为 2
			StringBuffer condition = new StringBuffer();
			// For ids 7, 5 and 3 this builds "(7,5,3)".
			condition.append("(");
			boolean notfirst = false;
			for(TaskRecord mTask : mRets){
				if(notfirst){ condition.append(",");}
				notfirst = true;
				condition.append(mTask.id);
			}
			condition.append(")");
			ContentValues mValus = new ContentValues();
			mValus.put("_stat", 2);
			mValus.put("cstamp", System.currentTimeMillis());
			if(context.getContentResolver().update(CreditProvider.RECORD_URI, mValus, "_id in " + condition.toString() + " and _stat=0",null) <= 0){
				mRets.clear();
			}
		}
		return mRets;
	}
	
	/**
	 * Only rows still at status 2 go back to 0; returns the number changed, or 0 for null or empty
	 * input.
	 */
	public static int revertToPending(Context context, List<TaskRecord> mRets){
		int mRc = 0;
		if(mRets == null || mRets.size() == 0) return mRc;
		StringBuffer condition = new StringBuffer();
		condition.append("(");
		boolean notfirst = false;
		for(TaskRecord mTask : mRets){
			if(notfirst){ condition.append(",");}
			condition.append(mTask.id);
			notfirst = true;
		}
		condition.append(")");
		ContentValues mValus = new ContentValues();
		mValus.put("_stat", 0);// status pending
		mRc = context.getContentResolver().update(CreditProvider.RECORD_URI, mValus, "_id in " + condition.toString() + " and _stat=2",null);
		return mRc;
	}
	
	/**
	 * Moves rows from status 2 to 1 and returns how many changed; an empty list returns 0 without
	 * touching the provider.
	 */
	public static int markDone(Context context, List<TaskRecord> mRecord){
		int mReturn = 0;
		if(mRecord.size() != 0 && mRecord != null){
			StringBuffer sb = new StringBuffer();
			sb.append("(");
			boolean notfirst = false;
			for(TaskRecord mTask : mRecord){
				if(notfirst){ sb.append(",");}
				notfirst = true;
				sb.append(mTask.id);
			}
			sb.append(")");
			ContentValues mValus = new ContentValues();
			mValus.put("_stat", 1);// status done
			mReturn = context.getContentResolver().update(CreditProvider.RECORD_URI, mValus, "_id in "+sb.toString() + " and _stat=2",null);
		}
		return mReturn;
	}

	/**
	 * A record with a positive id is already stored and returns true without writing. Task id,
	 * type and estimate_credit come from CreditTask.findByType, so a type with neither a stored
	 * task nor a default there makes save return false. updatedStamp is set to the insert time,
	 * and id is parsed from the second segment of the returned URI.
	 */
	public boolean save(Context context){
		if(id > 0) return true;
		ContentValues mValus = new ContentValues();
		CreditTask mCredit = CreditTask.findByType(context, taskType);
		if(mCredit == null) return false;
		mValus.put("task_id", mCredit.taskId);
		mValus.put("task_type", mCredit.taskType);
		mValus.put("extra", getExtra());
		mValus.put("stamp", updatedStamp = System.currentTimeMillis());
		mValus.put("_stat", 0);
		mValus.put("estimate_credit", mCredit.credit);
		try{
			Uri ret = context.getContentResolver().insert(CreditProvider.RECORD_URI, mValus);
			if(ret == null) return false;
			List<String> paths = ret.getPathSegments();
			if(paths.size() > 1){
				id = Long.parseLong(paths.get(1));
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * Type 8 has no default in findByType, so saving needs a stored type-8 task.
	 */
	public static class InviteRecord extends TaskRecord {
		public InviteRecord(){
			taskType = 8;
		}
	}
	
	/**
	 * Type 10 falls back to a default task worth 17 credits when none is stored.
	 */
	public static class ShareRecord extends TaskRecord {
		public ShareRecord(){
			taskType = 10;
		}
	}
	
	/**
	 * Type 11 has no default in findByType, so saving needs a stored type-11 task.
	 */
	public static class BonusRecord extends TaskRecord {
		public BonusRecord(){
			taskType = 11;
		}
	}
	
	

	/**
	 * Type 9 record whose extra is the given message unless extra was set directly.
	 */
	public static class CustomRecord extends TaskRecord {
		private String label = null;
		public CustomRecord(String message){
			taskType = 9;
			label = message;
		}
		
		@Override
		public String getExtra(){
			return extra == null ? label : super.getExtra();
		}
	}
	
	/**
	 * Type 4 record whose extra is the UTF-8 URL-encoded raw string, e.g. "a b" becomes "a+b"; a
	 * null raw string makes encode throw, so null is returned.
	 */
	public static class UrlRecord extends TaskRecord {
		private String rawExtra = null;
		public UrlRecord(String extra){
			taskType = 4;
			rawExtra = extra;
		}
		
		@Override
		public String getExtra(){
			if(super.getExtra() != null) return super.getExtra();
			try{
				return URLEncoder.encode(rawExtra, "UTF-8").trim();
			}catch(Exception e){
				return rawExtra;
			}
		}
		
		/**
		 * Deduplicates by looking for any row with the same type and extra, whatever its status; a
		 * match adopts that row's id and returns true without inserting. Empty extra or a failed
		 * lookup falls through to the normal insert.
		 */
		@Override
		public boolean save(Context context){
			String extra = getExtra();
			if(TextUtils.isEmpty(extra)){
				return super.save(context);
			}
			String candition = "task_type=" + taskType + " and extra='" + extra + "'";
			Cursor cursor = context.getContentResolver().query(CreditProvider.RECORD_URI, null, candition, null, null); 
			if(cursor != null){
				try{
					if(cursor.moveToFirst()) {
						id = cursor.getLong(cursor.getColumnIndex("_id"));
						return true;
					}
				}catch(Exception e){
					
				}finally{
					cursor.close();
				}
			}
			return super.save(context);
		}
	}
}
