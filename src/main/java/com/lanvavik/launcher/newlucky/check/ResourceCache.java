/*
 * Keeps decoded Drawables and Typefaces in memory, keyed by resource file name, in one
 * process-wide instance that is created lazily under the class lock. The ConcurrentHashMaps let
 * background tasks and the UI thread read and store at the same time. clear empties both maps.
 */
package com.lanvavik.launcher.newlucky.check;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ConcurrentHashMap;

public class ResourceCache {
    private static ResourceCache instance;

    private ResourceCache() {
    }

    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    private final ConcurrentHashMap<String, Drawable> drawables =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Typeface> typefaces =
            new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects null keys and values with a NullPointerException, so callers store
     * only non-null drawables.
     */
    public void putDrawable(String name, Drawable drawable) {
        if (drawables != null) {
            drawables.put(name, drawable);
        }
    }

    /**
     * Returns null both for an unknown name and after clear.
     */
    public Drawable getDrawable(String name) {
        return (drawables != null && drawables.containsKey(name)) ?
                drawables.get(name) : null;
    }

    public void putTypeface(String name, Typeface typeface) {
        if (typefaces != null) {
            typefaces.put(name, typeface);
        }
    }

    public Typeface getTypeface(String name) {
        return (typefaces != null && typefaces.containsKey(name)) ?
                typefaces.get(name) : null;
    }

    public void clear() {
        if (drawables != null) {
            drawables.clear();
        }
        if(typefaces != null) {
            typefaces.clear();
        }
    }

}
