/*
 * Builds a row with title, summary, icon, a Switch and arrow, dot, done, spinner and divider views
 * by inflating its layout into itself and applying styled XML attributes read by position. Every
 * toggle change, from a tap or from setChecked, passes through applyChecked, where an optional
 * PreferenceChecker can veto the new state and the toggle is flipped back. The listener set with
 * setOnCheckedChangeListener hears only states applyChecked accepted, which after a veto is the
 * reverted state. Showing the arrow or the done mark hides the toggle and spinner.
 */
package com.zendara.base.widget;

import java.lang.reflect.Constructor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.tools.locker.R;
import com.zendara.tools.locker.ResourceIds;

public class CarrierPreference extends LinearLayout {

	private PreferenceChecker preferenceChecker;
	private TextView title;
	private ImageView icon;
	private CompoundButton.OnCheckedChangeListener checkedListener;
	private TextView summary;
	private Switch toggle;
	private ImageView arrow;
	private View divider, spinner, dot, done;

	private PopupController popupController;

	public CarrierPreference(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		// Attributes are read by position in ResourceIds.Styleable.Preference, so the indices
		// below must follow that array's order.
		TypedArray array = paramContext
				.obtainStyledAttributes(paramAttributeSet, ResourceIds.Styleable.Preference);

		inflate(paramContext, R.layout.preference, this);

		this.title = ((TextView) findViewById(R.id.title));
		this.summary = ((TextView) findViewById(R.id.summary));
		this.toggle = ((Switch) findViewById(R.id.switch1));
		this.arrow = (ImageView) findViewById(R.id.right_arrow);
		this.icon = (ImageView) findViewById(R.id.icon);
		this.divider = findViewById(R.id.divider);
		this.spinner = findViewById(R.id.spinner);
		this.dot = findViewById(R.id.dot);
		this.done = findViewById(R.id.done);

		int titleRes = array.getResourceId(1, 0);
		if (titleRes > 0) {
			setTitle(titleRes);
		}
		// A color of 0 counts as unset, so a fully transparent color cannot be applied this way.
		int titleColor = array.getColor(3, 0);
		if (titleColor != 0) {
			this.title.setTextColor(titleColor);
		}
		int summaryRes = array.getResourceId(4, 0);
		if (summaryRes > 0) {
			this.summary.setVisibility(View.VISIBLE);
			this.summary.setText(summaryRes);
		}
		int summaryColor = array.getColor(5, 0);
		if (summaryColor != 0) {
			this.summary.setTextColor(summaryColor);
		}
		boolean hasToggle = array.getBoolean(6, false);
		this.toggle.setVisibility(hasToggle ? View.VISIBLE : View.GONE);
		// Routing the toggle through internalCheckedListener makes taps and direct setChecked
		// calls on the Switch subject to the checker.
		this.toggle.setOnCheckedChangeListener(internalCheckedListener);
		toggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		boolean noDivider = array.getBoolean(8, false);
		this.divider.setVisibility(noDivider ? View.GONE : View.VISIBLE);
		Drawable iconDrawable = array.getDrawable(0);
		if (iconDrawable != null) {
			this.icon.setVisibility(View.VISIBLE);
			this.icon.setImageDrawable(iconDrawable);
		}
		// The checker is built from a class name through its public no-argument constructor, and
		// only when the toggle is shown and not in the layout editor; any failure, such as a
		// missing class or wrong type, is swallowed and leaves the row without a checker.
		if (hasToggle && !isInEditMode()) {
			String clazzName = array.getNonResourceString(2);
			if (TextUtils.isEmpty(clazzName) == false) {
				try {
					Class<?> clazz = Class.forName(clazzName);
					Constructor<?> constructor = clazz.getConstructor();
					PreferenceChecker checker = (PreferenceChecker) constructor
							.newInstance((Object[]) null);
					setOnPreferenceChecker(checker);
				} catch (Exception e) {
				}
			}
		}
		// Arrow, then dot, then done are applied in this order; since showing done hides the
		// arrow, done wins when both attributes are true.
		boolean showArrow = array.getBoolean(7, false);
		setArrowVisibility(showArrow);
		boolean showDot = array.getBoolean(9, false);
		setDotVisibility(showDot);
		boolean showDone = array.getBoolean(10, false);
		setDoneVisibility(showDone);
		array.recycle();
	}

	/**
	 * On a veto the toggle is set to the opposite state and false is returned; that setChecked
	 * re-enters internalCheckedListener with the reverted value. With no checker every value is
	 * accepted.
	 */
	protected boolean applyChecked(boolean paramBoolean) {
		if (toggle != null && preferenceChecker != null
				&& !preferenceChecker.isChangeAllowed(getContext(), paramBoolean)) {
			toggle.setChecked(!paramBoolean);
			return false;
		}

		toggle.setChecked(paramBoolean);
		return true;
	}

	public void setOnPreferenceChecker(PreferenceChecker paramPreferenceChecker) {
		this.preferenceChecker = paramPreferenceChecker;
	}

	public void setChecked(boolean paramBoolean) {
		applyChecked(paramBoolean);
	}

	public void setDotVisibility(boolean paramBoolean) {
		this.dot.setVisibility((paramBoolean ? View.VISIBLE : View.GONE));
	}

	public void setDividerVisibility(boolean paramBoolean) {
		this.divider.setVisibility((paramBoolean ? View.VISIBLE : View.GONE));
	}

	public boolean getDoneVisibility() {
		return this.done.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hiding done leaves toggle, spinner and arrow as they are; only showing it hides them.
	 */
	public void setDoneVisibility(boolean paramBoolean) {
		this.done.setVisibility((paramBoolean ? View.VISIBLE : View.GONE));
		if (paramBoolean) {
			this.toggle.setVisibility(View.GONE);
			this.spinner.setVisibility(View.GONE);
			this.arrow.setVisibility(View.GONE);
		}
	}

	public void setArrowVisibility(boolean paramBoolean) {
		this.arrow.setVisibility((paramBoolean ? View.VISIBLE : View.GONE));
		if (paramBoolean) {
			this.toggle.setVisibility(View.GONE);
			this.spinner.setVisibility(View.GONE);
			this.done.setVisibility(View.GONE);
		}
	}

	public void setTitle(int paramInt) {
		this.title.setText(paramInt);
	}

	public void setTitle(String paramString) {
		this.title.setText(paramString);
	}

	/**
	 * False when the layout has no toggle.
	 */
	public boolean isChecked() {
		return this.toggle != null ? this.toggle.isChecked() : false;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener paramOnCheckedChangeListener) {
		this.checkedListener = paramOnCheckedChangeListener;
	}

	/**
	 * Ids of 0 or below are ignored rather than clearing the summary, so once shown it stays
	 * visible with its last text.
	 */
	public void setSummary(int paramInt) {
		if ((this.summary == null) || (paramInt <= 0)) {
			return;
		}
		this.summary.setVisibility(View.VISIBLE);
		this.summary.setText(paramInt);
	}

	public void setSummary(CharSequence paramCharSequence) {
		if ((this.summary == null) || (TextUtils.isEmpty(paramCharSequence))) {
			return;
		}
		this.summary.setVisibility(View.VISIBLE);
		this.summary.setText(paramCharSequence);
	}

	public void dismissPopup() {
		if (this.popupController != null) {
			this.popupController.dismiss();
		}
	}

	@Override
	public void setEnabled(boolean paramBoolean) {
		// Arrow, done, title, summary and toggle follow the enabled state; icon, dot, spinner and
		// divider keep theirs.
		super.setEnabled(paramBoolean);
		if (this.arrow != null) {
			this.arrow.setEnabled(paramBoolean);
		}
		if (this.done != null) {
			this.done.setEnabled(paramBoolean);
		}
		if (this.title != null) {
			this.title.setEnabled(paramBoolean);
		}
		if (this.summary != null) {
			this.summary.setEnabled(paramBoolean);
		}
		if (this.toggle != null) {
			this.toggle.setEnabled(paramBoolean);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		dismissPopup();
	}

	/**
	 * Example: the user turns the toggle on and the checker refuses true. applyChecked(true) sets
	 * the toggle off, re-entering here with false; if false is allowed, that nested call reports
	 * false to checkedListener, and the outer call, seeing result false, reports nothing.
	 */
	private final CompoundButton.OnCheckedChangeListener internalCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			boolean result = applyChecked(isChecked);
			if (result == false) {
				// The state the toggle actually holds after the veto; the re-entered call has already reported it.
				isChecked = !isChecked; // 更新为以前的值
			}
			if (result && toggle != null && CarrierPreference.this.checkedListener != null) {
				CarrierPreference.this.checkedListener.onCheckedChanged(buttonView, isChecked);
			}
		}
	};

	public interface PreferenceChecker {

		/**
		 * Receives the requested new state; returning false makes the row revert the toggle.
		 */
		boolean isChangeAllowed(Context paramContext, boolean paramBoolean);
	}

	public Switch getSwitch() {
		return this.toggle;
	}
}
