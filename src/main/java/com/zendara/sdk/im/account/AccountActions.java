/*
 * Runs account jobs on a stored context: handleLogout closes the session and logs out, syncAll
 * refreshes messages, resends unacked ones and pushes pending accounts, and logout always
 * broadcasts afterwards.
 */
package com.zendara.sdk.im.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendara.sdk.im.BroadcastSender;
import com.zendara.sdk.im.api.account.ImLogoutTask;
import com.zendara.sdk.im.api.message.PendingMessageSender;
import com.zendara.sdk.im.api.sync.PendingAccountSender;
import com.zendara.sdk.im.util.KeyValueStore;

public class AccountActions {
    Context context;

    public AccountActions(Context ctx) {
        this.context = null;
        this.context = ctx;
    }

    public void handleLogout(Bundle extra) {
        ImLogoutTask logoutTask = new ImLogoutTask(this.context);
        // Nothing happens without an active account; the extra bundle is not read.
        if (logoutTask.getAccount() != null) {
            logoutTask.closeSession();
            logoutTask.logout();
        }
    }

    public void syncAll() {
        PendingMessageSender pendingSender = new PendingMessageSender(this.context);
        String lastSyncTimeStr = KeyValueStore.getValue(this.context, "msg_last_sync_time");
        // A missing or non-numeric stored time becomes -1, so the check below always fetches; e.g.
        // stored 1000 and now 1801500 gives 1800500 > 1800000, also a fetch.
        long lastSyncTime = !TextUtils.isEmpty(lastSyncTimeStr) && TextUtils.isDigitsOnly(lastSyncTimeStr) ? Long.parseLong(lastSyncTimeStr) : -1L;
        // resync messages when the last sync is older than 30 minutes
        if (System.currentTimeMillis() - lastSyncTime > 1800000L) {
            pendingSender.fetchMessages(null, null);
        }
        try {
            // Failures are swallowed so pending accounts still sync.
            pendingSender.sendUnackedMessages();
        } catch (Exception e) {
        }
        new PendingAccountSender(this.context).syncPendingAccounts();
    }

    public void logout() {
        new ImLogoutTask(this.context).logout();
        BroadcastSender.sendBroadcast(this.context, "com.zendara.user.logout", null);
    }
}
