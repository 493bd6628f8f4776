/*
 * Declares what a wheel view needs from its data source: an item count, a view per index built
 * with an optional reusable view, and registration of data-change observers.
 */
package com.lanvavik.launcher.lucky.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelAdapter {

    public int getCount();

    public View getView(int index, View reuseView, ViewGroup contentView);

    public View createView(View reuseView, ViewGroup contentView);

    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);
}
