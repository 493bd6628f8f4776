/*
 * Gives wheel adapters default observer bookkeeping: observers go into a lazily created list, and
 * createView returns null unless a subclass overrides it.
 */
package com.lanvavik.launcher.lucky.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseWheelAdapter implements WheelAdapter {
    /**
     * Created on the first registration and null until then, which is why unregister checks for
     * null.
     */
    private List<DataSetObserver> observers;

    @Override
    public View createView(View reuseView, ViewGroup contentView) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
