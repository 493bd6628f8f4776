/*
 * Sends one invite-related TaskRecord to the task upload endpoint, without reading the other
 * pending records. On every getBody call, if a CreditTask of type 8 is stored, the task takes that
 * task id and a fresh updatedStamp. The one-element content array and the timestamp are built once
 * and cached in fields. A reply with error code 0 clears the cache, stores the total credit, and
 * passes the first entry's credit to onLuckyCredit. Every other outcome reaches onFailure through
 * onError, which only drops the cache and leaves stored records untouched.
 */
package com.renvaza.credit.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.zendara.sdk.im.request2.ResponseData;
import com.renvaza.credit.sdk.CreditUtil;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.request.BaseRequest;
import com.renvaza.credit.sdk.request.RequestParams;
import com.renvaza.credit.sdk.request.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SingleTaskUploadRequest extends BaseRequest {
    private List<TaskRecord> pendingTasks = null;
    private TaskRecord task;
    private JSONArray contentArray = new JSONArray();
    private long timestamp = -1;

    /**
     * The task must not be null, because getBody reads and writes its fields.
     */
    public SingleTaskUploadRequest(Context context, TaskRecord.InviteRecord task) {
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
        
        CreditTask modInfo = CreditTask.findByType(this.context, 8);
        if (modInfo != null) {
            try {
                // If the id does not parse as an integer, the old taskId is kept, but updatedStamp
                // is still refreshed. Since the content array is built only on the first call,
                // changes made here on later calls are not sent.
                task.taskId = Integer.valueOf(modInfo.taskId);
            } catch (Exception e) {}
            task.updatedStamp = System.currentTimeMillis();
        }
        
        if (!hasCid()) {
            throw new com.android.volley.AuthFailureError("Controller precheck error when request to " + getUrl());
        }

        if (pendingTasks == null) {
            // The list holds only the constructor's task, so the content always has exactly one
            // entry.
            List<TaskRecord> newCancleInviteTasks = new ArrayList<TaskRecord>();
            newCancleInviteTasks.add(task);
            for (TaskRecord info : newCancleInviteTasks) {
                JSONObject json = new JSONObject();
                String content = null;
                if (!TextUtils.isEmpty(info.extra)) {
                    content = info.extra;
                }
                try {
                    json.put("task_id", info.taskId);
                    json.put("task_type", info.taskType);
                    json.put("ctime", info.updatedStamp);
                    if (!TextUtils.isEmpty(content)) {
                        json.put("content", content);
    
                    } else {
                        json.put("content", "");
                    }
                    contentArray.put(json);
                } catch (JSONException e) {}
            }
            pendingTasks = newCancleInviteTasks;
        }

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
        // -1 marks that no credit was received. It stays -1 when errorCode is nonzero or data is
        // empty, for example errorCode 3, and that case ends in onError.
        int luckyCredit = -1;
        try {
            ok = responseData.parse();
            if (ok && responseData.errorCode == 0) {
                if (pendingTasks != null) {
                    pendingTasks.clear();
                    pendingTasks = null;
                }
                if (responseData.data != null && responseData.data.size() > 0) {
                    CreditInfo creditInfo = responseData.data.get(0);
                    // The per-upload credit goes to onLuckyCredit, while totalCredit separately
                    // updates the stored balance.
                    luckyCredit = creditInfo.credit;
                    if (creditInfo.totalCredit >= 0) {
                        CreditUtil.setCredit(context, creditInfo.totalCredit);
                    }
                }
            }
        } catch (Exception e) {
            onError(e);
            return;
        }

        if (ok) {
            // A credit of 0 counts as returned and goes to onLuckyCredit.
            if (luckyCredit >= 0) {
                onLuckyCredit(luckyCredit);
            } else {
                onError( new Exception("No Lucky Credit returned!"));
            }
        } else {
            onError(new Exception("Parse response failed:" + response.body));
        }
    }

    @Override
    public void onError(Exception e) {
        // Unlike the batch upload, no TaskRecord state is reverted here; only the cached list is
        // dropped.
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

    public abstract void onLuckyCredit(int credit);

    public abstract void onFailure(Exception e);
}
