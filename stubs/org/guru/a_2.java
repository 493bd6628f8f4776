// Stand-in for the maker's update library: its configuration (the app's package and version, the
// download folder under external storage, the event listener), built by a_3.
package org.guru;

import android.content.Context;

public class a_2 {
    public final Context context;
    public final String packageName;
    public final String versionName;
    public final int versionCode;
    public final String cachePath;
    public final org.guru.openapi.a_2 eventListener;

    a_2(a_3 builder) {
        context = builder.context;
        packageName = builder.packageName;
        versionName = builder.versionName;
        versionCode = builder.versionCode;
        cachePath = builder.cachePath;
        eventListener = newInstance(builder.eventListenerClass);
    }

    private static <T> T newInstance(Class<? extends T> cls) {
        try {
            return cls == null ? null : cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static class a_3 {
        private final Context context;
        private final String packageName;
        private final String versionName;
        private final int versionCode;
        private String cachePath;
        private Class<? extends org.guru.openapi.a_2> eventListenerClass;

        public a_3(Context context, String packageName, String versionName, short versionCode, boolean debug) {
            this.context = context.getApplicationContext();
            this.packageName = packageName;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        /** The download folder, relative to external storage. */
        public a_3 a(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        /** The event listener class; it is made with its no-argument constructor. */
        public a_3 a(Class<? extends org.guru.openapi.a_2> eventListenerClass) {
            this.eventListenerClass = eventListenerClass;
            return this;
        }

        /** The action handler class; this stand-in names no actions (see openapi.b), so none is made. */
        public a_3 b(Class<? extends org.guru.openapi.b> actionHandlerClass) {
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
