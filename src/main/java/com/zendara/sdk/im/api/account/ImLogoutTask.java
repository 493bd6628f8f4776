/*
 * Drives logout state on the active account found through AccountInfo. setPendingLogout moves
 * status 1 to 4; logout moves 1 to 2 or 4 to 0 and then starts the gateway service with event 7;
 * closeSession only marks the session closed.
 */
package com.zendara.sdk.im.api.account;

import android.content.Context;

import com.zendara.sdk.im.ServiceIntents;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;

public class ImLogoutTask {
    private Context context;

    public ImLogoutTask(Context ctx) {
        this.context = ctx;
    }

    public void setPendingLogout() {
        AccountInfo account = AccountInfo.findActive(this.context);
        if (account != null) {
            account.updateStatus(this.context, 4, 1);
        }
    }

    public void logout() {
        AccountInfo account = AccountInfo.findActive(this.context);
        if (account != null) {
            if (account.status == 1) {
                account.updateStatus(this.context, 2, 1);
            } else if (account.status == 4) {
                account.updateStatus(this.context, 0, 4);
            }
            // Event 7 is sent whenever an active account was found, even if its status update
            // matched no row.
            ServiceIntents.sendEvent(this.context, 7, null);
        }
    }

    public void closeSession() {
        AccountInfo account = AccountInfo.findActive(this.context);
        if (account != null) {
            account.markSessionClosed(this.context);
        }
    }

    public AccountInfo getAccount() {
        return AccountInfo.findActive(this.context);
    }
}
