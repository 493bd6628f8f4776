package com.zendara.tools.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zendara.tools.locker.R;
import com.zendara.tools.locker.snsshare.SnsShareDialogActivity;
import com.zendara.tools.share.ShareStrings;

public class ShareHelper {

    /** Opens the share grid with the message, titled with subject. */
    public static void share(Context context, String message, String subject, String uri) {
        share(context, message, subject, null, uri);
    }

    /**
     * Opens the share grid: subject is its title (and the mail subject), titleMessage the line
     * under it, uri an optional attachment.
     */
    public static void share(Context context, String message, String subject, String titleMessage, String uri) {
        Intent intent = new Intent(context, SnsShareDialogActivity.class)
                .putExtra("extra_sns_message", message)
                .putExtra("extra_sns_subject", subject)
                .putExtra("extra_sns_title_message", titleMessage)
                .putExtra("extra_uri", uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a mail app with a feedback subject naming the app and its version (as settings shows it). */
    public static void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject,
                        ShareStrings.getAppName(activity), ShareStrings.versionName));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
