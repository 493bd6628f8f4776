/*
 * Uploads all locally pending TaskRecords in one request and settles their stored state from the
 * reply. getBody first saves the task passed in, then builds a JSON content array from
 * TaskRecord.listPending, putting at most one type 9 record into it. The array, the record list
 * and the timestamp are cached in fields, so repeated getBody calls send the same body. On a reply
 * with error code 0, onResponse marks the cached records done, stores the total credit and clears
 * the account-changed flag. Every failure path goes through onError, which reverts the cached
 * records to pending before calling the subclass's onFailure.
 */
package com.renvaza.credit.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.zendara.sdk.im.request2.ResponseData;
import com.renvaza.credit.sdk.AccountChangeNotifier;
import com.renvaza.credit.sdk.CreditUtil;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.request.BaseRequest;
import com.renvaza.credit.sdk.request.RequestParams;
import com.renvaza.credit.sdk.request.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BatchTaskUploadRequest extends BaseRequest {
    /**
     * Null means the content has not been built yet. getBody fills it once, and a response or
     * error clears it back to null.
     */
    private List<TaskRecord> pendingTasks = null;
    private TaskRecord task;
    /**
     * This array is appended to only while pendingTasks is null and is never reset here.
     */
    private JSONArray contentArray = new JSONArray();
    /**
     * -1 marks an unset value. The first getBody call fixes it, so a rebuilt body carries the same
     * timestamp.
     */
    private long timestamp = -1;

    public BatchTaskUploadRequest(Context context, TaskRecord task) {
        super(context);
        this.task = task;
    }

    @Override
    public Map<String, String> getBody() throws com.android.volley.AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "YOUR_APP_ID");
        RequestParams.addCommonParams(context, params);
        if (timestamp == -1) {
            timestamp = System.currentTimeMillis();
        }
        params.put("timestamp", String.valueOf(timestamp));
        // The task is saved on every getBody call before the pending records are read, even when
        // the cached list is reused below.
        if(task != null) {
            task.save(this.context);
        }
        if (!hasCid()) {
            throw new com.android.volley.AuthFailureError("Controller precheck error when request to " + getUrl());
        }

        if (pendingTasks == null) {
            boolean modTaskPrepared = false;
            // The whole list is kept in pendingTasks below, including any extra type 9 records
            // that were left out of the content. markDone and revertToPending are applied to all
            // of them.
            List<TaskRecord> taskRecordList = TaskRecord.listPending(this.context);
            for (TaskRecord record : taskRecordList) {
                // at most one task of type 9 goes into the upload
                if (record.taskType == 9) {
                    if (modTaskPrepared) {
                        continue;
                    }
                    modTaskPrepared = true;
                }
                JSONObject json = new JSONObject();
                String content = null;
                // A null or empty extra is sent as content "" rather than being omitted.
                if (!TextUtils.isEmpty(record.extra)) {
                    content = record.extra;
                }
                try {
                    json.put("task_id", record.taskId);
                    json.put("task_type", record.taskType);
                    json.put("ctime", record.updatedStamp);
                    if (!TextUtils.isEmpty(content)) {
                        json.put("content", content);

                    } else {
                        json.put("content", "");
                    }
                    contentArray.put(json);
                } catch (JSONException e) {}
            }
            pendingTasks = taskRecordList;
        }

        // For example, one record with id 5, type 2 and empty extra gives
        // [{"task_id":5,"task_type":2,"ctime":…,"content":""}]. With no pending records, "[]" is
        // sent.
        params.put("content", contentArray.toString());

        return params;
    }

    @Override
    public void send() {
        super.send();
    }

    @Override
    public void onResponse(ResponseData response) {
        ApiResponse<CreditInfo> responseData = new ApiResponse<CreditInfo>(response.body) {
            @Override
            protected List<CreditInfo> parseData(Object data) throws Exception {
                ArrayList<CreditInfo> list = null;
                if (data != null) {
                    list = new ArrayList<CreditInfo>();
                    if (data instanceof JSONArray) {
                        JSONArray array = (JSONArray) data;
                        for (int i = 0; i < array.length(); i++) {
                            list.add(CreditInfo.fromJson(array.getJSONObject(i)));
                        }
                    } else if (data instanceof JSONObject) {
                        list.add(CreditInfo.fromJson((JSONObject) data));
                    }
                }
                return list;
            }

        };

        boolean ok = false;
        try {
            ok = responseData.parse();
            if (ok && responseData.errorCode == 0) {
                // markDone must run before the clear below, because clearing empties the same list
                // object that markDone receives.
                TaskRecord.markDone(context, pendingTasks);
                if (pendingTasks != null) {
                    pendingTasks.clear();
                    pendingTasks = null;
                }
                if (responseData.data != null && responseData.data.size() > 0) {
                    CreditInfo creditInfo = responseData.data.get(0);
                    // A negative totalCredit, for example -1, leaves the stored credit unchanged.
                    if (creditInfo.totalCredit >= 0) {
                        CreditUtil.setCredit(context, creditInfo.totalCredit);
                    }
                }
                // This runs on every error-code-0 reply, even one with an empty data list.
                AccountChangeNotifier.clearAccountChanged(context);
            }
        } catch (Exception e) {
            // Because onError is overridden below, an exception here also reverts the cached
            // records to pending.
            onError(e);
            return;
        }

        if (ok) {
            onSuccess(responseData, response.headers);
        } else {
            onError(new Exception("Parse response failed:" + response.body));
        }
    }

    @Override
    public void onError(Exception e) {
        // All failure paths in onResponse arrive here, so records that were sent but not confirmed
        // go back to pending for a later upload.
        TaskRecord.revertToPending(context, pendingTasks);
        if (pendingTasks != null) {
            pendingTasks.clear();
            pendingTasks = null;
        }
        onFailure(e);
    }

    @Override
    public String getUrl() {
        return UrlBuilder.buildUrl(context, "/v1/task/upload");
    }

    public abstract void onSuccess(ApiResponse<CreditInfo> responseEntity, Header[] headers);

    public abstract void onFailure(Exception e);
}
