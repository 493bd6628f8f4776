package com.zendara.sdk.im;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.util.KeyValueStore;

import org.interlaken.common.utils.PackageUtils;
import org.interlaken.common.utils.TelephonyUtils;

public class ImSdk {
    /** The push service's sender (the Google project number) that this app's messages come from. */
    private static final String PUSH_SENDER_ID = "403000000001";
    private static Context appContext;
    private static SdkConfig config;
    private static SdkConfig defaultConfig;

    static {
        config = null;
        defaultConfig = new SdkConfig() {
            @Override
            public String getVersionCodeString() {
                return String.valueOf(1000);
            }

            @Override
            public String getVersionName() {
                return "1.0.1.1000";
            }

            @Override
            public int getChannel() {
                return 1;
            }

            @Override
            public String getSdkId() {
                return "403";
            }

            @Override
            public int getProtocolVersion() {
                return 1;
            }

            // The app's own values, read through the context given to init.
            @Override
            public String getMcc() {
                return TelephonyUtils.getMcc(getContext());
            }

            @Override
            public String getAppId() {
                return getContext().getPackageName();
            }

            @Override
            public String getAppVersion() {
                return PackageUtils.getVersionName(getContext(), getContext().getPackageName());
            }

            @Override
            public int getClientType() {
                return 1;
            }

            @Override
            public int getAppCode() {
                return PackageUtils.getVersionCode(getContext());
            }
        };
    }

    /**
     * The context is stored as passed, and getContext converts it on read. A null configObj keeps
     * the config set earlier; getConfig falls back to the default one if none was ever given.
     */
    public static void init(Context context, SdkConfig configObj) {
        appContext = context;
        if (configObj != null) {
            config = configObj;
        }
        initDatabase();
        registerPush();
    }

    /**
     * Gets this install's registration id from Google's push service, off the main thread, and
     * stores it where RegistrationIdStore reads it.
     */
    private static void registerPush() {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = GoogleCloudMessaging.getInstance(context).register(PUSH_SENDER_ID);
                    KeyValueStore.putValue(context, "gcm_registration_id", id);
                } catch (Exception e) {
                }
            }
        }, "push-register").start();
    }

    private static void initDatabase() {
        // Example: package com.example gives the authority com.example.message.db. Without a
        // context it becomes mypackage.message.db.
        DbProvider.AUTHORITY = new StringBuilder(String.valueOf(getContext() == null ? "mypackage" : getContext().getPackageName())).append(".message.db").toString();
        DbProvider.initUris();
    }

    public static Context getContext() {
        // Null until init has run; otherwise always an Application context.
        return appContext == null ? null : appContext instanceof Application ? appContext : appContext.getApplicationContext();
    }

    public static SdkConfig getConfig() {
        return config != null ? config : defaultConfig;
    }
}
