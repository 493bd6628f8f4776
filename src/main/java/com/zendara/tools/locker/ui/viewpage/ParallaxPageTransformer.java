/*
 * Shifts the image, title and description-line views of a pager page vertically while the page is
 * at a negative scroll position, giving them a parallax offset, and puts them back at zero
 * otherwise. Pages that lack any of the three views are left untouched.
 */
package com.zendara.tools.locker.ui.viewpage;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zendara.tools.locker.R;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

	/**
	 * Scales the shift. A value of 1 moves the views by the full page height times the position,
	 * and 0 leaves them in place.
	 */
	private float parallaxFactor = 1;

	@SuppressLint("NewApi")
	@Override
	public void transformPage(View page, float scrollValue) {
		View imageView = page.findViewById(R.id.iv_img);
		View textView = page.findViewById(R.id.tv_news_title);
		View deslineView = page.findViewById(R.id.desline);
		if (imageView == null || textView == null || deslineView == null) {
			return;
		}
		// Pages at negative positions shift by height × position × factor. For example, 800 ×
		// -0.25 × 1 moves the views down 200 px. Other positions reset all three views.
		if (scrollValue < 0) {
			int h = page.getHeight();
			imageView.setTranslationY(-h * scrollValue * parallaxFactor);
			textView.setTranslationY(-h * scrollValue * parallaxFactor);
			deslineView.setTranslationY(-h * scrollValue * parallaxFactor);
		} else {
			imageView.setTranslationY(0);
			textView.setTranslationY(0);
			deslineView.setTranslationY(0);
		}

	}

	public void setParallaxFactor(float factor) {
		parallaxFactor = factor;
	}
}
