/*
 * Reads and writes the cached credit value through CreditInfo; each write then broadcasts
 * action_creditchange so listeners in this package can refresh.
 */
package com.renvaza.credit.sdk;

import android.content.Context;

import com.renvaza.credit.sdk.dao.CreditInfo;

public class CreditUtil {
    public static int getCredit(Context context) {
        return CreditInfo.getCachedCredit(context);
    }

    public static void setCredit(Context context, int credit) {
        CreditInfo.setCachedCredit(context, credit);
        BroadcastSender.send(context, "action_creditchange");
    }
}
