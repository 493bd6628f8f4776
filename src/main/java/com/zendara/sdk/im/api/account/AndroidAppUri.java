/*
 * Wraps a Uri in the android-app scheme, which names an app package followed by the parts of a
 * target URI. Instances come only from the static factory, and equals and toString go to the
 * wrapped Uri.
 */
package com.zendara.sdk.im.api.account;

import android.net.Uri;

import com.google.android.gms.common.internal.zzw;

public final class AndroidAppUri {
    private final Uri uri;

    private AndroidAppUri(Uri uri) {
        this.uri = uri;
    }

    // Builds android-app://<packageName>/<scheme>/<authority>/<path>?<query>#<fragment>
    public static AndroidAppUri newAndroidAppUri(String packageName, Uri originalUri) {
        Uri.Builder builder = new Uri.Builder().scheme("android-app").authority(packageName);
        if (originalUri != null) {
            builder.appendPath(originalUri.getScheme());
            // URIs without an authority, such as mailto:x, get no empty segment.
            if (originalUri.getAuthority() != null) {
                builder.appendPath(originalUri.getAuthority());
            }
            // Segments are appended one by one, so each is encoded again as a single path segment.
            for (String pathSegment : originalUri.getPathSegments()) {
                builder.appendPath(pathSegment);
            }
            // The query and fragment are copied already encoded, so they are not encoded twice.
            builder.encodedQuery(originalUri.getEncodedQuery()).encodedFragment(originalUri.getEncodedFragment());
        }
        return new AndroidAppUri(builder.build());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AndroidAppUri ? this.uri.equals(((AndroidAppUri) obj).uri) : false;
    }

    @Override
    public int hashCode() {
        return zzw.hashCode(this.uri);
    }

    @Override
    public String toString() {
        return this.uri.toString();
    }
}
