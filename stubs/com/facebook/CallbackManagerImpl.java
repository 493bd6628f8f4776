// Stand-in for the Facebook SDK: the CallbackManager that Factory.create() makes.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManagerImpl implements CallbackManager {

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Any registered callback gives true here; the SDK returns the callback's own boolean.
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
