/*
 * Fetches the list of credit tasks and stores each one locally. The reply's data may be a JSON
 * array or a single object, and each entry becomes a CreditTask. When parsing succeeds with error
 * code 0 and data is present, every task is saved. Then the "action_tasklistchange" broadcast is
 * sent and the list is marked loaded through CreditTask.markLoaded. The subclass's onSuccess
 * receives the full ApiResponse, and parse failures or exceptions go to onError.
 */
package com.renvaza.credit.sdk.task;

import android.content.Context;

import com.zendara.sdk.im.request2.ResponseData;
import com.renvaza.credit.sdk.BroadcastSender;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.request.BaseRequest;
import com.renvaza.credit.sdk.request.RequestParams;
import com.renvaza.credit.sdk.request.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TaskListRequest extends BaseRequest {

    public TaskListRequest(Context context) {
        super(context);
    }

    @Override
    public Map<String, String> getBody() throws com.android.volley.AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "YOUR_APP_ID");
        RequestParams.addCommonParams(context, params);
        if (!hasCid()) {
            throw new com.android.volley.AuthFailureError("Controller precheck error when request to " + getUrl());
        }

        return params;
    }

    @Override
    public void onResponse(ResponseData response) {
        ApiResponse<CreditTask> responseData = new ApiResponse<CreditTask>(response.body) {
            @Override
            protected List<CreditTask> parseData(Object data) throws Exception {
                // A null data field returns null, which skips the saving step below. Any type
                // other than an array or an object gives an empty list.
                ArrayList<CreditTask> list = null;
                if (data != null) {
                    list = new ArrayList<CreditTask>();
                    if (data instanceof JSONArray) {
                        JSONArray array = (JSONArray) data;
                        for (int i = 0; i < array.length(); i++) {
                            list.add(CreditTask.fromJson(array.getJSONObject(i)));
                        }
                    } else if (data instanceof JSONObject) {
                        list.add(CreditTask.fromJson((JSONObject) data));
                    }
                }
                return list;
            }
        };

        boolean ok = false;
        try {
            ok = responseData.parse();
            // When data is null, or errorCode is nonzero, nothing is saved, no broadcast is sent
            // and markLoaded is not called. onSuccess is still called if the parse succeeded.
            if (ok && responseData.errorCode == 0 && responseData.data != null) {
                List<CreditTask> creditTaskList = responseData.data;
                CreditTask creditTask;
                // The update clause saves each task after the body assigns it, so every element is
                // saved once, in order. An empty list saves nothing but still leads to the
                // broadcast and markLoaded.
                for (Iterator iterator = creditTaskList.iterator(); iterator.hasNext(); creditTask.save(context)) {
                    creditTask = (CreditTask)iterator.next();
                }
                // The broadcast and markLoaded come after every save call has been made.
                BroadcastSender.send(context, "action_tasklistchange");
                CreditTask.markLoaded(context);
            }
        } catch (Exception e) {
            // If a save throws, tasks saved earlier in the loop stay saved, while the broadcast
            // and markLoaded are skipped.
            onError(e);
            return;
        }

        if (ok) {
            onSuccess(responseData, response.headers);
        } else {
            onError(new Exception("Parse response failed:" + response.body));
        }
    }

    public abstract void onSuccess(ApiResponse<CreditTask> responseEntity, Header[] headers);

    @Override
    public String getUrl() {
        return UrlBuilder.buildUrl(context, "/v1/task/list");
    }
}
