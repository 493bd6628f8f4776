/*
 * Keeps the invitation code in shared preferences, keyed per user: by the account's supaNo when an
 * account exists, otherwise by the client id from CidManager. saveCode picks the key from its
 * isLogin argument while getCode picks it from whether an account is found, so the two agree only
 * when isLogin matches the account state. A separate integer flag records whether the input tip
 * was shown.
 */
package com.renvaza.credit.sdk;

import android.content.Context;

import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.api.account.ImLogoutTask;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.renvaza.credit.sdk.cid.CidManager;

public class InvitationCodeStore {
    public static void saveCode(Context context, boolean isLogin, String code) {
        if (isLogin) {
            AccountInfo acInfo = new ImLogoutTask(context).getAccount();
            if (acInfo != null) {
                SharedPrefStore.putString(context, "id_" + acInfo.supaNo, code);
            }
        } else {
            String cid = CidManager.getCid(context);
            if (cid != null) {
                SharedPrefStore.putString(context, "aid_" + cid, code);
            }
        }
        // The broadcast goes out even when no key could be built and nothing was stored.
        BroadcastSender.send(context, "action_invitationcodechange");
    }

    public static String getCode(Context context) {
        String code = null;
        AccountInfo accountInfo = new ImLogoutTask(context).getAccount();
        if (accountInfo != null) {
            // A missing entry reads as an empty string; null comes back only when there is no
            // account and no client id.
            code = SharedPrefStore.getString(context, "id_" + accountInfo.supaNo, "");
        } else {
            String cid = CidManager.getCid(context);
            if (cid != null) {
                code = SharedPrefStore.getString(context, "aid_" + cid, "");
            }
        }
        return code;
    }

    public static boolean shouldShowTip(Context context) {
        // The default 0 means the tip has not been marked, so this stays true until markTipShown
        // writes 1.
        if (SharedPrefStore.getInt(context, "key_show_invitation_input_tip", 0) == 0) {
            return true;
        }
        return false;
    }

    public static void markTipShown(Context context) {
        SharedPrefStore.putInteger(context, "key_show_invitation_input_tip", Integer.valueOf(1));
    }
}
