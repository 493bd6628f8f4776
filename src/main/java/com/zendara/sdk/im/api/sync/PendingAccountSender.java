/*
 * Finds stored accounts in status 2 and, once a registration id exists, sends an unbind request
 * for each one that has an identity and session status 1. Each request's callback sets the account
 * row back to status 0 on any result, but on an error only when it is a CertException. Both
 * updates only touch rows still in status 2.
 */
package com.zendara.sdk.im.api.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.handler.result.ResponseCallback;
import com.zendara.sdk.im.error.CertException;
import com.zendara.sdk.im.request.RegistrationIdStore;
import com.zendara.sdk.im.request.RegistrationSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PendingAccountSender {
    private Context context;
    private RegistrationSender accountRemoteStore;

    public PendingAccountSender(Context context) {
        this.context = context;
        this.accountRemoteStore = new RegistrationSender(this.context);
    }

    public void sendAccountRequest(String registrationId, String accountId, String sid, String cr, ResponseCallback callback) {
        this.accountRemoteStore.unbind(registrationId, accountId, sid, cr, callback);
    }

    /**
     * Builds the selection by concatenating the int status. Returns an empty list when the cursor
     * is null or has no rows.
     */
    private List<AccountInfo> queryPendingAccounts(int status) {
        List<AccountInfo> results = new ArrayList();
        Cursor cursor = this.context.getContentResolver().query(DbProvider.ACCOUNT_URI, null, "ac_status=" + status, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row goes through AccountInfo.fromCursor while the cursor is positioned
                    // on it.
                    results.add(AccountInfo.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return results;
    }

    public List<AccountInfo> getPendingAccounts() {
        return queryPendingAccounts(2);
    }

    public void syncPendingAccounts() {
        List<AccountInfo> pendingAccounts = getPendingAccounts();
        final String registrationId = RegistrationIdStore.getRegistrationId(this.context);
        // Without a registration id nothing is sent and the accounts stay pending.
        if (registrationId != null) {
            for (final AccountInfo account : pendingAccounts) {
                // Accounts without an identity, or with any other session status, stay in status 2
                // for a later run.
                if (account.identity != null && account.sessionStatus == 1) {
                    sendAccountRequest(registrationId, account.identity, account.sid, account.random, new ResponseCallback(this.context) {
                        @Override
                        public void onResult(int code, String payload, JSONObject responseJsonObj, Bundle extras) {
                            // Runs for any result code, not only 0, so a rejected unbind still
                            // clears the pending status. rowId > 0 skips accounts that have no
                            // stored row id.
                            if (account.rowId > 0) {
                                ContentValues values = new ContentValues();
                                values.put("ac_status", Integer.valueOf(0));
                                getContext().getContentResolver().update(DbProvider.ACCOUNT_URI, values, "_id=" + account.rowId + " and " + "ac_status" + "=" + 2, null);
                            }
                        }

                        @Override
                        public void onCallbackError(Exception e) {
                            // Errors other than CertException leave the row in status 2, so a
                            // later sync sends it again.
                            if (e != null && (e instanceof CertException) && account.rowId > 0) {
                                ContentValues values = new ContentValues();
                                values.put("ac_status", Integer.valueOf(0));
                                getContext().getContentResolver().update(DbProvider.ACCOUNT_URI, values, "_id=" + account.rowId + " and " + "ac_status" + "=" + 2, null);
                            }
                        }
                    });
                }
            }
        }
    }
}
