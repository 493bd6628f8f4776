/*
 * Describes a credit-earning task: fromJson decodes one from the server, save writes it through
 * the credit content provider, and findByType reads back the newest stored task of a type or falls
 * back to built-in defaults for a few types. After a successful insert, save deletes the other
 * rows of the same type, so the latest saved task of each type replaces earlier ones. A
 * shared-preference flag records whether tasks have been loaded at least once.
 */
package com.renvaza.credit.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zendara.tools.locker.share.SharedPrefStore;
import com.renvaza.credit.sdk.dao.persist.CreditProvider;

import java.util.List;

import org.json.JSONObject;

public class CreditTask {

	public String taskId = null;
	
	public String title = null;
	
	public String description = null;

	public String detail = null;
	
	public String instruction = null;
	
	public int taskType = -1;
	
	public int credit = 0;

	public int limitTimes = -1;
	
	public long intervalTime = 0;
	
	public float possibility = 0;

	public long stamp = -1;
	
	public int enabled = 1;
	
	public CreditTask(){
		
	}
	
	/**
	 * "id", "task_type" and "credit" are required and throw when missing; the other keys fall back
	 * through opt to an empty string or 0, so limitTimes becomes 0 rather than keeping -1.
	 */
	public static CreditTask fromJson(JSONObject obj) throws Exception {
	    CreditTask mTask = new CreditTask();
	    mTask.taskId = obj.getString("id");
	    mTask.title = obj.optString("title");
	    mTask.description = obj.optString("description");
	    mTask.detail = obj.optString("detail");
	    mTask.instruction = obj.optString("instruction");
	    mTask.taskType = obj.getInt("task_type");
	    mTask.credit = obj.getInt("credit");
	    mTask.limitTimes = obj.optInt("times");
	    mTask.intervalTime = obj.optInt("interval_time");
	    
	    // The chance comes from a nested "extra" object as text; a missing object, missing key or
	    // non-numeric text leaves possibility at 0 without failing the decode.
	    try{
	    	JSONObject extra = obj.getJSONObject("extra");
		    mTask.possibility = Float.valueOf(extra.getString("chance"));
	    }catch(Exception e){}
	    return mTask;
	   
	}
	
	/**
	 * Returns false only when the insert or the follow-up delete throws; a null insert result
	 * still counts as success.
	 */
	public boolean save(Context context){
		ContentValues mValues = new ContentValues();
		mValues.put("credit", credit);
		mValues.put("desc", description);
		mValues.put("detail", detail);
		mValues.put("task_id", taskId);
		mValues.put("task_type", taskType);
		mValues.put("title", title);
		mValues.put("instruction", instruction);
		mValues.put("_interval", intervalTime);
		mValues.put("_limit", limitTimes);
		// stamp records the local save time, and possibility is stored as text, e.g. 0.25f becomes
		// "0.25".
		mValues.put("stamp", System.currentTimeMillis());
		mValues.put("_stat", 1);
		mValues.put("possibility", String.valueOf(possibility));
		try{
			Uri ret = context.getContentResolver().insert(CreditProvider.TASK_URI, mValues);
			if(ret != null){
				// When the returned URI has at least two path segments, the second is parsed as
				// the new row id, e.g. "42" gives 42; only a positive id triggers deleting every
				// other row with this task_type.
				List<String> paths = ret.getPathSegments();
				long id = -1;
				if(paths.size() > 1){
					id = Long.parseLong(paths.get(1));
					if(id > 0 ) {
						context.getContentResolver().delete(CreditProvider.TASK_URI, "_id<>" + id + " and " +
								"task_type=" + taskType,null);
					}
				}
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	
	/**
	 * Sorting by _id descending makes the most recently inserted row of the type win; any read
	 * failure is treated as if no row existed.
	 */
	public static CreditTask findByType(Context context, int type){
		CreditTask mTask = null;
		String condtiton = "task_type=" + type;
		Cursor cursor = context.getContentResolver().query(CreditProvider.TASK_URI, null, condtiton, null, "_id desc"); 
		if(cursor != null){
			try{
				if(cursor.moveToFirst()){
					mTask = new CreditTask();
					mTask.taskId = cursor.getString(cursor.getColumnIndex("task_id"));
					mTask.credit = cursor.getInt(cursor.getColumnIndex("credit"));
					mTask.description = cursor.getString(cursor.getColumnIndex("desc"));
					mTask.detail = cursor.getString(cursor.getColumnIndex("detail"));
					mTask.taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
					mTask.title = cursor.getString(cursor.getColumnIndex("title"));
					mTask.instruction = cursor.getString(cursor.getColumnIndex("instruction"));
					mTask.intervalTime = cursor.getInt(cursor.getColumnIndex("_interval"));
					mTask.limitTimes = cursor.getInt(cursor.getColumnIndex("_limit"));
					mTask.stamp = cursor.getLong(cursor.getColumnIndex("stamp"));
					mTask.possibility = cursor.getFloat(cursor.getColumnIndex("possibility"));
				}
			}catch(Exception e){
				mTask = null;
			}finally{
				try{
					cursor.close();
				}catch(Exception e){}
			}
		}
		// With no usable row, types 9, 5 and 10 get a placeholder task with id "-1" and credit 5,
		// 17 and 17; any other type returns null.
		if(mTask == null){
			switch(type){
			case 9:
				mTask = new CreditTask();
				mTask.taskType = type;
				mTask.credit = 5;
				mTask.taskId = "-1";
				break;
			case 5:
				mTask = new CreditTask();
				mTask.taskType = type;
				mTask.credit = 17;
				mTask.taskId = "-1";
				break;
			case 10:
				mTask = new CreditTask();
				mTask.taskType = type;
				mTask.credit = 17;
				mTask.taskId = "-1";
				break;
			}
		}
		return mTask;
	}
	
	private static final String KEY_CREDIT_TASK_LOADED = "key_credit_task_loaded";
	/**
	 * isNotLoaded stays true until markLoaded has been called, since the stored flag defaults to
	 * 0.
	 */
	public static void markLoaded(Context context) {
		SharedPrefStore.putInteger(context, KEY_CREDIT_TASK_LOADED, 1);
	}
	public static boolean isNotLoaded(Context context) {
		return SharedPrefStore.getInt(context, KEY_CREDIT_TASK_LOADED, 0) == 0;
	}

}
