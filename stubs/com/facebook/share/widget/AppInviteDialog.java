// Stand-in for the Facebook share SDK's app-invite dialog: there is no invite service; the invite's
// app link is offered to the system share chooser instead.
package com.facebook.share.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static boolean canShow() {
        return true;
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getApplinkUrl());
        fragment.startActivity(Intent.createChooser(send, null));
    }
}
