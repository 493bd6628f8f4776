/*
 * Page-change listener whose three callbacks do nothing, so a subclass can override only the
 * ViewPager events it needs.
 */
package com.zendara.tools.locker.ui;

import android.support.v4.view.ViewPager;

public class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }
