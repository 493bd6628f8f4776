package com.zendara.locker.widget;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

import com.zendara.tools.locker.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * TextView that shows the current time through SimpleDateFormat. It updates once a minute from
 * system broadcasts, or every second when the pattern contains seconds, and reports each update to
 * one OnTimeChangeListener.
 */
public class LockerTextClock extends TextView {
	
    private CharSequence format12Hour;
    private CharSequence format24Hour;
    @ViewDebug.ExportedProperty
    private CharSequence format;
    
    private Date now;
    private String timeZone;
    
    private Locale locale;
    private SimpleDateFormat formatter;
    
    private boolean attached;
    @ViewDebug.ExportedProperty
    private boolean showSeconds;
    
    private String timeZoneId;

    static final public CharSequence DEFAULT_FORMAT_12_HOUR = "h:mm a";
    static final public CharSequence DEFAULT_FORMAT_24_HOUR = "H:mm";
    
    public LockerTextClock(Context context) {
        super(context);
        init();
    }
    
    public LockerTextClock(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    public LockerTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Indices 0, 1 and 2 follow the attribute order of ResourceIds.Styleable.TextClock.
        // Recycling is in finally so it runs even if reading fails.
        final TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.TextClock, defStyleAttr, 0);
        try {
            format12Hour = array.getText(0);
            format24Hour = array.getText(1);
            timeZoneId = array.getString(2);
        } finally {
            array.recycle();
        }

        init();
    }
    
    private void init() {
        if (format12Hour == null || format24Hour == null) {
            if (format12Hour == null) {
                format12Hour = DEFAULT_FORMAT_12_HOUR;
            }
            if (format24Hour == null) {
                format24Hour = DEFAULT_FORMAT_24_HOUR;
            }
        }

        // If the 24-hour check throws, the 24-hour pattern is used.
        try{
	        boolean hasFormat = is24HourMode();
	        format = hasFormat ? format24Hour : format12Hour;
        }catch(Exception ex){
        	format = format24Hour;
        	ex.printStackTrace();
        }
        now = new Date();

        // attached is still false in the constructor, so this only sets locale and showSeconds and
        // starts no ticker.
        updateState(false);
        applyTimeZone(timeZoneId);
    }
    
    /**
     * A null zone means the default zone. The existing formatter is updated in place, and a later
     * one reads this.timeZone.
     */
    private void applyTimeZone(String timeZone) {
		this.timeZone = timeZone;
		if(formatter != null){
			formatter.setTimeZone(timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault());
		}
		if(timeChangeListener != null){
			timeChangeListener.onTimeZoneChanged(timeZone);
		}
	}

    /**
     * Returns the formatting pattern used to display the date and/or time
     * in 12-hour mode. The formatting pattern syntax is described in
     * {@link SimpleDateFormat}.
     *
     * @return A {@link CharSequence} or null.
     * @see #setFormat12Hour(CharSequence)
     * @see #is24HourMode()
     */
    @ViewDebug.ExportedProperty
    public CharSequence getFormat12Hour() {
        return format12Hour;
    }

    /**
     * <p>Specifies the formatting pattern used to display the date and/or time
     * in 12-hour mode. The formatting pattern syntax is described in
     * {@link SimpleDateFormat}.</p>
     *
     * @param format A date/time formatting pattern as described in {@link SimpleDateFormat}
     *
     * @see #getFormat12Hour()
     * @see #is24HourMode()
     * @see SimpleDateFormat
     */
    public void setFormat12Hour(CharSequence format) {
        format12Hour = format;

        updateState(true);
        updateText();
    }

    /**
     * Returns the formatting pattern used to display the date and/or time
     * in 24-hour mode. The formatting pattern syntax is described in
     * {@link SimpleDateFormat}.
     *
     * @return A {@link CharSequence} or null.
     * @see #setFormat24Hour(CharSequence)
     * @see #is24HourMode()
     */
    @ViewDebug.ExportedProperty
    public CharSequence getFormat24Hour() {
        return format24Hour;
    }

    /**
     * <p>Specifies the formatting pattern used to display the date and/or time
     * in 24-hour mode. The formatting pattern syntax is described in
     * {@link SimpleDateFormat}.</p>
     *
     * @param format A date/time formatting pattern as described in {@link SimpleDateFormat}
     *
     * @see #getFormat24Hour()
     * @see #is24HourMode()
     * @see SimpleDateFormat
     */
    public void setFormat24Hour(CharSequence format) {
        format24Hour = format;

        updateState(true);
        updateText();
    }

    /**
     * @return true if time is shown in 24 hour format instead of AM/PM.
     * @see #setFormat12Hour(CharSequence)
     * @see #getFormat12Hour()
     * @see #setFormat24Hour(CharSequence)
     * @see #getFormat24Hour()
     */
    public boolean is24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }
    
    /**
     * Returns only a zone set explicitly, not one taken from a broadcast.
     */
    public String getTimeZone() {
    	return timeZoneId;
    }
    
    /**
     * A non-null zone stops ACTION_TIMEZONE_CHANGED from replacing it in tickReceiver. Passing
     * null lets the broadcast zone apply again.
     */
    public void setTimeZone(String timeZone) {
    	this.timeZoneId = timeZone;
    	applyTimeZone(timeZone);
        updateText();
	}
    
    private void refresh() {
    	updateState(true);
    }
    
    /**
     * Indicates which formatting pattern is currently used by the TextClock.
     *
     * @return A {@link CharSequence} or null.
     *
     * @see #setFormat12Hour(CharSequence)
     * @see #getFormat12Hour()
     * @see #setFormat24Hour(CharSequence)
     * @see #getFormat24Hour()
     * @see #is24HourMode()
     */
    public CharSequence getFormat() {
        return format;
    }

    /**
     *
     * @param handleTicker true to start the ticker when attached to
     *        a window, false otherwise
     *
     */
    private void updateState(boolean handleTicker) {
        final Locale newLocale = getContext().getResources().getConfiguration().locale;
        
        // A locale change drops the formatter so the next update rebuilds it with the new locale.
        if (locale == null || !newLocale.equals(locale)) {
            locale = newLocale;
            formatter = null;
            if(timeChangeListener != null){
            	timeChangeListener.onLocaleChanged(locale);
            }
        }

        // The 12/24-hour choice is made again on each update, so a changed setting or pattern
        // applies; the formatter is rebuilt for it.
        try {
            final CharSequence newFormat = is24HourMode() ? format24Hour : format12Hour;
            if (!TextUtils.equals(newFormat, format)) {
                format = newFormat;
                formatter = null;
            }
        } catch (Exception ex) {
        }

        final boolean oldShowSeconds = showSeconds;
        showSeconds = hasSeconds(format);

        // The per-second ticker is started or stopped only while attached and only when the
        // seconds state changed. Minute updates come from broadcasts.
        if (handleTicker && attached && oldShowSeconds != showSeconds) {
            if (oldShowSeconds) getHandler().removeCallbacks(tickRunnable);
            else tickRunnable.run();
        }
    }
    
    /**
     *
     * @param inFormat a string representing a date/time format
     * @return true if the specified format string contains seconds
     */
    public static boolean hasSeconds(CharSequence inFormat) {
        return containsChar(inFormat, 's');
    }
    
    /**
     * Quoted literals are skipped, so "mm:ss" gives true for 's' but "h 'sec'" gives false. Null
     * gives false.
     */
    public static boolean containsChar(CharSequence s, char aChar) {
        if (s == null) {
            return false;
        }

        for (int i = 0, count = s.length(); i < count; ) {
            final char c = s.charAt(i);
            if (c == '\'') {
                i += LockerTextClock.skipQuotedSection(s, i, count);
            } else {
                if (c == aChar) {
                    return true;
                }
                i++;
            }
        }

        return false;
    }
    
    /**
     * Returns how many characters to advance past a quoted section starting at start. "''" is an
     * escaped quote and gives 2. Inside a section, '' is a literal quote; an unclosed section runs
     * to the end. Example: for "'o''clock' h" at 0 it returns 10.
     */
    private static int skipQuotedSection(CharSequence s, int start, int count) {
        if (start + 1 < count && s.charAt(start + 1) == '\'') {
            return 2;
        }

        int i = start + 1;
        while (i < count) {
            final char c = s.charAt(i);
            if (c == '\'') {
                if (i + 1 < count && s.charAt(i + 1) == '\'') {
                    i++;
                } else {
                    return i - start + 1;
                }
            }
            i++;
        }

        return i - start;
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// The flag keeps the receiver and observer from being registered twice.
		if (!attached) {
			attached = true;

			registerReceivers();
			registerObserver();
			
			// Reapplied on every attach so a listener set after construction also receives the
			// zone.
			applyTimeZone(timeZoneId);

			// tickRunnable updates the text itself before scheduling the next tick.
			if (showSeconds) {
				tickRunnable.run();
			} else {
				updateText();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		
		if (attached) {
			unregisterReceiver2();
			unregisterObserver();

			Handler handler = getHandler();
			handler.removeCallbacks(tickRunnable);

			attached = false;
		}
	}
	
	private void registerReceivers(){
	    final IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        // Passing getHandler() delivers broadcasts on this view's thread.
        getContext().registerReceiver(tickReceiver, filter, null, getHandler());
	}
	
	private void registerObserver(){
        final ContentResolver resolver = getContext().getContentResolver();
        // true also matches descendant URIs, so any system setting change, such as the 12/24-hour
        // preference, triggers a refresh.
        resolver.registerContentObserver(Settings.System.CONTENT_URI,
                true, settingsObserver);
	}
	
	private void unregisterReceiver2(){
		getContext().unregisterReceiver(tickReceiver);
	}
	
	private void unregisterObserver(){
        final ContentResolver resolver = getContext().getContentResolver();
        resolver.unregisterContentObserver(settingsObserver);
	}
	
	private void updateText(){
		// One Date instance is reused, and the listener receives that same object on every update.
		now.setTime(System.currentTimeMillis());
		setText(getFormatter().format(now));
		
		if(timeChangeListener != null){
			timeChangeListener.onTimeChanged(now);
		}
	}
	
	private SimpleDateFormat getFormatter(){
		if(formatter == null){
			if(locale == null){
				formatter = new SimpleDateFormat(format.toString());
			}else{
				formatter = new SimpleDateFormat(format.toString(), locale);
			}
			formatter.setTimeZone(timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault());
		}
		
		return formatter;
	}
	
    /**
     * new Handler() binds to the constructing thread's Looper, so this view must be created on a
     * thread that has one.
     */
    private final ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        	refresh();
        	updateText();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
        	refresh();
        	updateText();
        }
    };

    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's "time-zone" extra is applied only when no zone was set explicitly.
            if (timeZoneId == null && Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                final String tz = intent.getStringExtra("time-zone");
                applyTimeZone(tz);
            }
            updateText();
        }
    };

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateText();

            long now = SystemClock.uptimeMillis();
            // Aligns to the next whole second of uptime: now 12345 gives next 13000, and now 13000
            // gives 14000.
            long next = now + (1000 - now % 1000);
            
            Handler handler = getHandler();
            handler.postAtTime(tickRunnable, next);
        }
    };
    
    private LockerTextClock.OnTimeChangeListener timeChangeListener;

    /**
     * Only one listener is held; setting another replaces it, and null removes it.
     */
    public void setOnTimeChangeListener(LockerTextClock.OnTimeChangeListener timeChangeListener) {
		this.timeChangeListener = timeChangeListener;
	}
    
    public interface OnTimeChangeListener{
    	public void onTimeZoneChanged(String timezone);
    	public void onTimeChanged(Date date);
    	public void onLocaleChanged(Locale locale);
    }
}
