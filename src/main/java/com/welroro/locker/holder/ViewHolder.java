/*
 * Base for holders that tie one view to its bound data and position. A holder is built once per
 * view through its one-argument View constructor and set up with the extra objects. It is then
 * found again through a weak map or the view's tag, and later binds only store data and call
 * onBind. The map holds views and holders weakly, while the view's tag keeps a strong reference to
 * its holder.
 */
package com.welroro.locker.holder;

import android.view.View;

import com.welroro.locker.inject.ViewInjector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.WeakHashMap;

public abstract class ViewHolder<DATA, OBJ> {
    /**
     * Keys are weak, and values are weak references too, so a holder may drop out of this map
     * while the view's tag still holds it.
     */
    private static final WeakHashMap<View, WeakReference<ViewHolder<?, ?>>> viewCache = new WeakHashMap();
    private DATA data;
    private WeakReference<View> viewRef;
    private int position;

    public ViewHolder(View view) {
        this(view, true);
    }

    public ViewHolder(View view, boolean injectViews) {
        this.viewRef = new WeakReference(view);
        if (injectViews) {
            ViewInjector.inject(this, view, ViewHolder.class);
        }
    }

    private static <T extends ViewHolder<?, OBJ>, OBJ> T attachHolder(View view, Class<T> holderClass, OBJ... obj) {
        // onSetup runs only when a holder is first created; the objects passed on later binds are
        // ignored.
        ViewHolder holder = getHolder(view);
        if (holder == null) {
            try {
                Constructor constructor = holderClass.getConstructor(View.class);
                constructor.setAccessible(true);
                holder = (ViewHolder) constructor.newInstance(view);
                constructor.setAccessible(false);
                holder.onSetup(obj);
                viewCache.put(view, new WeakReference(holder));
                view.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (T) holder;
    }

    public static <T extends ViewHolder<?, ?>> T getHolder(View view) {
        WeakReference<ViewHolder<?, ?>> ref = viewCache.get(view);
        ViewHolder holder = ref != null ? ref.get() : null;
        if (holder == null) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }

        return (T) holder;
    }

    public static <T extends ViewHolder<DATA, OBJ>, DATA, OBJ> T bind(int position, View view, Class<T> holderClass, DATA dataTag, OBJ... objects) {
        ViewHolder holder = attachHolder(view, holderClass, objects);
        bindData(holder, position, dataTag);
        return (T) holder;
    }

    public static <T extends ViewHolder<DATA, OBJ>, DATA, OBJ> void bindData(T holder, int position, DATA data) {
        holder.updateData(position, data);
    }

    protected final void updateData(int position, DATA data) {
        this.position = position;
        this.data = data;
        this.onBind(position, data);
    }

    protected abstract void onSetup(OBJ... objects);

    protected abstract void onBind(int position, DATA data);

    public final <V extends View> V getView() {
        // Returns null once the view has been collected, because only a weak reference is kept.
        return (V) this.viewRef.get();
    }
}
