/*
 * Supplies the wheel's rows from a private copy of the item values: each row is inflated once,
 * sized from setIconSize at that moment and then reused, with only its drawable swapped for the
 * icon SlotMachine2 returns for the value at that position. findPosition and getItemValue map
 * between values and row indexes so the wheel can be aligned to a value.
 */
package com.lanvavik.launcher.newlucky.slot;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvavik.launcher.lucky.wheel.adapter.BaseWheelAdapter;
import com.zendara.tools.locker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮适配器
 */
public class SlotMachineAdapter extends BaseWheelAdapter {

    private Context context;
    private List<Integer> items = new ArrayList<>();
    private int iconWidth, iconHeight;

    /**
     * Copies the list, so later changes to the caller's list do not reach the wheel.
     */
    public SlotMachineAdapter(Context context, List<Integer> items) {
        this.context = context;

        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Must be called before rows are created; sizes are only applied when a row is first inflated.
     */
    public void setIconSize(int iconWidth, int iconHeight) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            // 首次创建
            holder = new ViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.slot_machine_item, null);
            holder.iconRoot = (LinearLayout)contentView.findViewById(R.id.icon_root);
            holder.icon = (ImageView)contentView.findViewById(R.id.imageView_icon);

            // 更新icon大小
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.iconRoot.getLayoutParams();
            lp.width = iconWidth;
            lp.height = iconHeight;
            holder.iconRoot.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams)holder.icon.getLayoutParams();
            // The icon is a centered square 60% of the row width, e.g. a width of 168 gives 100
            // after truncation.
            lp.width = (int)(iconWidth * 0.6f);
            lp.height = lp.width;
            lp.gravity = Gravity.CENTER;
            holder.icon.setLayoutParams(lp);

            contentView.setTag(holder);
        } else {
            // 复用
            holder = (ViewHolder)contentView.getTag();
        }

        // 更新icon
        if (holder != null) {
            holder.icon.setImageDrawable(SlotMachine2.getInstance().getIcon(context, items.get(position)));
        }

        return contentView;
    }

    // 找item index，用于对齐
    int findPosition(int item) {
        if (items != null && items.size() > 0) {
            for (int i = 0, len = items.size(); i < len; i++) {
                // The Integer is unboxed here, so values compare numerically; the first match wins
                // and -1 means the value is absent.
                if (items.get(i) == item) {
                    return i;
                }
            }
        }

        return -1;
    }

    // 通过index找item
    int getItemValue(int position) {
        // Positions outside 0 to getCount() - 1 throw IndexOutOfBoundsException from the list.
        return items.get(position);
    }

    // 子view holder
    static class ViewHolder {
        LinearLayout iconRoot;
        ImageView icon;
    }
}
