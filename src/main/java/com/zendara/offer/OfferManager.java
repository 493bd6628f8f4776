/*
 * Tracks pending offers by package name. When a package-install broadcast matches one, it removes
 * the entry and reports the install through ZurichManager. A single instance is created lazily
 * under a class lock, and register() must run before install broadcasts can arrive. The
 * pendingOffers map is shared by the receiver and callers and guarded by its own lock; handler
 * message 100, carrying an entry, removes that entry when delivered.
 */
package com.zendara.offer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvavik.libzurich.ZurichManager;
import com.zendara.offer.model.OfferItem;

import java.util.HashMap;

public class OfferManager {
    private static OfferManager instance = null;
    private Context context = null;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the manager, which must have one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is the entry; removeOffer also cancels any still-queued 100 for the same
                // entry.
                case 100:
                    OfferEntry entry = (OfferEntry) msg.obj;
                    removeOffer(entry);
                    break;

                default:
                    break;
            }
        };
    };
    
    public static class OfferEntry {
        public OfferItem item = null;
        public long cachedAt = -1;
    }

    /**
     * The context from the first call is kept; later calls ignore their argument.
     */
    public static OfferManager getInstance(Context context) {
        synchronized (OfferManager.class) {
            if (instance == null) {
                instance = new OfferManager(context);
            }
        }
        return instance;
    }
    
    private OfferManager(Context context) {
        this.context = context;
    }
    
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, and a filter without this data scheme would not
        // match them.
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
    }
    
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Uri data = intent.getData();
            if (data != null) {
                // For a package: URI the scheme-specific part is the package name, e.g.
                // "package:com.example.app" gives "com.example.app".
                final String pkgName = data.getEncodedSchemeSpecificPart();
                final boolean replacing = intent.getBooleanExtra(
                        Intent.EXTRA_REPLACING, false);
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    // An install matching a pending offer drops the entry and hands a stat record
                    // built from it to ZurichManager. The entry's item and its offer must be set.
                    OfferEntry entry = findOffer(pkgName);
                    if (entry != null) {
                        removeOffer(entry);
                        // Fills the record's fields from cachedAt and the item's package name,
                        // type, scene, position, offer id and label.
                        com.lanvavik.libzurich.b.b.a_2 stat = new com.lanvavik.libzurich.b.b.a_2();
                        stat.f = entry.cachedAt;
                        stat.a = entry.item.offer.packageName;
                        stat.b = entry.item.type;
                        stat.c = entry.item.scene;
                        stat.d = entry.item.position;
                        stat.g = entry.item.offer.id;
                        stat.e = entry.item.label;
                        ZurichManager.getInstance(context.getApplicationContext()).reportInstall(stat);
                    }
                }
            }
        }
        
    };
    
    private HashMap<String, OfferEntry> pendingOffers = new HashMap<String, OfferEntry>();
    
    /**
     * Returns null for a null or empty name and for a name with no pending entry.
     */
    public OfferEntry findOffer(String pkgName) {
        OfferEntry entry = null;
        if (TextUtils.isEmpty(pkgName)) {
            return entry;
        }
        synchronized (pendingOffers) {
            entry = pendingOffers.get(pkgName);
        }
        return entry;
    }
    
    public void removeOffer(OfferEntry entry) {
        synchronized (pendingOffers) {
            // Removal goes through the values view, so the entry is matched by identity
            // (OfferEntry has no equals) and one mapping to it is dropped.
            pendingOffers.values().remove(entry);
            handler.removeMessages(100, entry);
        }
    }
}
