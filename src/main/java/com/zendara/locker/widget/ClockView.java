/*
 * Shows a lock screen clock. After XML inflation it adds a child layout holding a LockerTextClock
 * and two text views, sets a font from assets on the clock, and listens to the clock so each time
 * update also rewrites the date and weekday texts. The listener builds its two SimpleDateFormat
 * objects lazily from string resources. It drops them when the clock reports a new locale and
 * retargets them in place when the time zone changes.
 */
package com.zendara.locker.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.tools.locker.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 锁屏界面时钟控件
 * 
 */
public class ClockView extends LinearLayout {
	
	private LockerTextClock textClock;
	private TextView dateText;
	private TextView weekText;

	public ClockView(Context context) {
		super(context);
		setupView();
	}

	public ClockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(HORIZONTAL);
		setupView();
	}
	
	private void setupView(){
		// ViewGroups skip onDraw by default; this turns drawing back on.
		setWillNotDraw(false);
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// The child views exist only after this inflate, so the lookups below depend on it;
		// onFinishInflate runs for XML inflation, not after the plain constructor.
		inflate(getContext(), R.layout.locker_v_clockview_l, this);
		
		textClock = (LockerTextClock) findViewById(R.id.v_clockview_textclock);
		dateText = (TextView) findViewById(R.id.v_clockview_text_date);
		weekText = (TextView) findViewById(R.id.v_clockview_text_week);
		
		typefaceTextClock();
		
		textClock.setOnTimeChangeListener(new LockerTextClock.OnTimeChangeListener() {
			
			private SimpleDateFormat dateFormat;
		    private SimpleDateFormat weekFormat;
			// Both stay null until the clock reports a value, and null means the default locale or
			// zone is used when a format is built.
			private Locale locale;
			private String timeZoneId;
			
			private SimpleDateFormat getDateFormat(){
				if(dateFormat == null){
					if(locale == null){
						dateFormat = new SimpleDateFormat(getResources().getString(R.string.clock_date_format_mouth_day));
					}else{
						dateFormat = new SimpleDateFormat(getResources().getString(R.string.clock_date_format_mouth_day), locale);
					}
					dateFormat.setTimeZone(timeZoneId != null ? TimeZone.getTimeZone(timeZoneId) : TimeZone.getDefault());
				}
				return dateFormat;
			}
			
			private SimpleDateFormat getWeekFormat(){
				if(weekFormat == null){
					if(locale == null){
						weekFormat = new SimpleDateFormat(getResources().getString(R.string.clock_date_format_week));
					}else{
						weekFormat = new SimpleDateFormat(getResources().getString(R.string.clock_date_format_week), locale);
					}
					weekFormat.setTimeZone(timeZoneId != null ? TimeZone.getTimeZone(timeZoneId) : TimeZone.getDefault());
				}
				return weekFormat;
			}
			
			@Override
			public void onLocaleChanged(Locale locale) {
				this.locale = locale;
				// A SimpleDateFormat keeps the locale it was built with, so both are cleared and
				// rebuilt on the next time update.
				dateFormat = null;
				weekFormat = null;
			}

			@Override
			public void onTimeZoneChanged(String timeZoneId) {
				this.timeZoneId = timeZoneId;
				// Formats not yet built need no change, because they read timeZoneId when they are
				// created.
				if(dateFormat != null){
					dateFormat.setTimeZone(timeZoneId != null ? TimeZone.getTimeZone(timeZoneId) : TimeZone.getDefault());
				}
				if(weekFormat != null){
					weekFormat.setTimeZone(timeZoneId != null ? TimeZone.getTimeZone(timeZoneId) : TimeZone.getDefault());
				}
			}

			@Override
			public void onTimeChanged(Date date) {
				dateText.setText(getDateFormat().format(date));
				weekText.setText(getWeekFormat().format(date));
			}
		});
	}

	private void typefaceTextClock(){
		Typeface mTF = Typeface.createFromAsset(getContext().getAssets(),"carrier_digits.ttf");
		textClock.setTypeface(mTF);
	}
}
