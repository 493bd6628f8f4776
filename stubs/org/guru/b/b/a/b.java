// Stand-in for the maker's update library: what its notification and messages use (the service a
// tap on the update notification starts, with action "action_broadcast_upd_dld"; the notification
// id; string and drawable resources), built by a_2.
package org.guru.b.b.a;

import android.content.Context;

public class b {
    public final Class<?> serviceClass;
    public final int notificationId;
    public final int title, ticker, downloadStarted, notifyTitle, notifyMessage;
    public final int noUpdate, checking, networkError, smallIcon, largeIcon;

    b(a_2 builder) {
        serviceClass = builder.serviceClass;
        notificationId = builder.notificationId;
        title = builder.title;
        ticker = builder.ticker;
        downloadStarted = builder.downloadStarted;
        notifyTitle = builder.notifyTitle;
        notifyMessage = builder.notifyMessage;
        noUpdate = builder.noUpdate;
        checking = builder.checking;
        networkError = builder.networkError;
        smallIcon = builder.smallIcon;
        largeIcon = builder.largeIcon;
    }

    public static class a_2 {
        final Class<?> serviceClass;
        final int notificationId;
        int title, ticker, downloadStarted, notifyTitle, notifyMessage;
        int noUpdate, checking, networkError, smallIcon, largeIcon;

        /** The download folder is taken from the library's configuration (org.guru.a_2). */
        public a_2(Context context, Class<?> serviceClass, String cachePath, int notificationId) {
            this.serviceClass = serviceClass;
            this.notificationId = notificationId;
        }

        /** String: the notification channel's name. */
        public a_2 a(int resId) { title = resId; return this; }

        /** String: ticker of the update notification. */
        public a_2 b(int resId) { ticker = resId; return this; }

        /** String: the download button's text; the dialog is the app's, so it is not used here. */
        public a_2 c(int resId) { return this; }

        /** String: toast when a download starts. */
        public a_2 d(int resId) { downloadStarted = resId; return this; }

        /** String: notification title (when the info has none). */
        public a_2 e(int resId) { notifyTitle = resId; return this; }

        /** String: notification text (when the info has none). */
        public a_2 f(int resId) { notifyMessage = resId; return this; }

        /** String: toast when a check the user asked for finds no update. */
        public a_2 g(int resId) { noUpdate = resId; return this; }

        /** String: toast when a check the user asked for starts. */
        public a_2 h(int resId) { checking = resId; return this; }

        /** String: toast when a check the user asked for, or a download, fails. */
        public a_2 i(int resId) { networkError = resId; return this; }

        /** Drawable: small notification icon. */
        public a_2 j(int resId) { smallIcon = resId; return this; }

        /** Drawable: large notification icon. */
        public a_2 k(int resId) { largeIcon = resId; return this; }

        public b a() {
            return new b(this);
        }
    }
}
