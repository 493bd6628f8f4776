package com.zendara.sdk.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welroro.locker.TestSupport;
import com.welroro.locker.settings.HostConfig;
import com.zendara.gcm.component.GatewayService;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.api.account2.AccountApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared steps of the tests that reach the servers: the local server and host files, waiting, services. */
public final class ImTestSupport {

    /** Points the app's host files at the local server and drops the cached host settings. */
    public static void pointAtServer(Context context) throws Exception {
        LocalServer.start().pointApp(context.getFilesDir());
        HostConfig.reset(context);
        TestSupport.clearStatic(GlobalProperties.class, "instance");
    }

    /** Writes these lines as the app's whole host file (other hosts: none) and drops the cached settings. */
    public static void writeHosts(Context context, String lines) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), "lglobal.prop"))) {
            out.write(lines.getBytes(StandardCharsets.UTF_8));
        }
        HostConfig.reset(context);
    }

    /** As TestSupport.runUntil, also running the GatewayService commands started meanwhile. */
    public static void until(Application app, BooleanSupplier condition) throws InterruptedException {
        TestSupport.runUntil(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (GatewayService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(GatewayService.class, started).create().startCommand(0, 1);
                }
            }
            return false;
        });
    }

    /** Whether the app has sent a broadcast with this action. */
    public static boolean sent(Application app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Registers with a sign-in token as SocialLoginFragment's Facebook path does, and stores it. */
    public static AccountInfo login(final Application app, String token) throws Exception {
        final AtomicReference<AccountInfo> saved = new AtomicReference<>();
        new AccountApi(app).registerAccount("device-1", "cid-1", token, "newslocker", "1",
                new AccountApi.ExtendedAccountCallback(app) {
                    @Override
                    public void onError(Exception e) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onAccountResult(int code, String payload, AccountInfo info, JSONObject response, Bundle extras) {
                        info.save(app, true);
                        saved.set(info);
                    }
                });
        until(app, () -> saved.get() != null);
        return saved.get();
    }
}
