/*
 * Refreshes credit data from the server once a client id is available: syncAll waits for
 * CidManager and then starts four independent requests. Credit, task list and invitation code each
 * keep a stored timestamp so they run at most once per 24 hours, and that timestamp is written on
 * both success and error, so a failed request waits until the next day. The code request is also
 * skipped when a code is already stored. Pending task records are uploaded on every call while any
 * exist.
 */
package com.renvaza.credit.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.zendara.tools.locker.share.SharedPrefStore;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.dao.InviteCode;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.invite.InviteCodeRequest;
import com.renvaza.credit.sdk.task.BatchTaskUploadRequest;
import com.renvaza.credit.sdk.task.CreditQueryRequest;
import com.renvaza.credit.sdk.task.TaskListRequest;

import java.util.List;

import org.apache.http.Header;

public class UpdateScheduler {
    public static void syncAll(final Context context) {
        CidManager.fetchCid(context, new CidManager.CidCallback() {
            @Override
            public void onCid(String cid) {
                // An empty or null id skips every update; the four requests are sent back to back
                // without waiting for each other's results.
                if (!TextUtils.isEmpty(cid)) {
                    UpdateScheduler.updateCredit(context);
                    UpdateScheduler.updateTaskList(context);
                    UpdateScheduler.reportPending(context);
                    UpdateScheduler.updateCode(context);
                }
            }
        });
    }

    // Refreshes at most once a day; a negative difference means the clock was set back.
    public static void updateCredit(final Context context) {
        // A missing timestamp defaults to 0, so the difference is huge and the first call always
        // sends.
        long lastUpdateTime = SharedPrefStore.getLong(context, "last_credit_update_time", 0);
        // Example: last update 10:00, now 09:00 the next day gives 23 hours, not over 86400000 ms,
        // so nothing is sent.
        if (System.currentTimeMillis() - lastUpdateTime > 86400000 || System.currentTimeMillis() - lastUpdateTime < 0) {
            new CreditQueryRequest(context) {
                @Override
                public void onError(Exception e) {
                    // Stamping on error too means a failed query is not retried for a full day.
                    SharedPrefStore.putLong(context, "last_credit_update_time", System.currentTimeMillis());
                }

                @Override
                public void onSuccess(ApiResponse<CreditInfo> apiResponse, Header[] headers) {
                    SharedPrefStore.putLong(context, "last_credit_update_time", System.currentTimeMillis());
                }
            }.send();
        }
    }

    public static void updateTaskList(final Context context) {
        long lastUpdateTime = SharedPrefStore.getLong(context, "last_tasklist_update_time", 0);
        if (System.currentTimeMillis() - lastUpdateTime > 86400000 || System.currentTimeMillis() - lastUpdateTime < 0) {
            new TaskListRequest(context) {
                @Override
                public void onError(Exception error) {
                    SharedPrefStore.putLong(context, "last_tasklist_update_time", System.currentTimeMillis());
                }

                @Override
                public void onSuccess(ApiResponse<CreditTask> apiResponse, Header[] headers) {
                    SharedPrefStore.putLong(context, "last_tasklist_update_time", System.currentTimeMillis());
                }
            }.send();
        }
    }

    public static void updateCode(final Context context) {
        long lastUpdateTime = SharedPrefStore.getLong(context, "last_code_update_time", 0);
        String code = InvitationCodeStore.getCode(context);
        // A non-empty stored code blocks the request whatever the elapsed time; getCode returning
        // an empty string or null both count as empty.
        if ((System.currentTimeMillis() - lastUpdateTime > 86400000 || System.currentTimeMillis() - lastUpdateTime < 0) && TextUtils.isEmpty(code)) {
            new InviteCodeRequest(context) {
                @Override
                public void onError(Exception error) {
                    SharedPrefStore.putLong(context, "last_code_update_time", System.currentTimeMillis());
                }

                @Override
                public void onSuccess(List<InviteCode> list, Header[] headers) {
                    SharedPrefStore.putLong(context, "last_code_update_time", System.currentTimeMillis());
                }
            }.send();
        }
    }

    public static void reportPending(Context context) {
        // Has no throttle; both callbacks below do nothing.
        if (TaskRecord.countPending(context) > 0) {
            new BatchTaskUploadRequest(context, null) {
                @Override
                public void onFailure(Exception exception) {
                }

                @Override
                public void onSuccess(ApiResponse<CreditInfo> creditInfoApiResponse, Header[] headers) {
                }
            }.send();
        }
    }
}
