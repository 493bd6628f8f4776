/*
 * Shows a dialog-style grid of share apps and sends the share the user taps. onCreate reads the
 * message, title text, subject, Uri string and wallpaper flag from the launching intent, loads
 * targets through ShareIntents.queryShareTargets, and appends an extra last entry.
 * ShareTargetAdapter draws that entry from its own icon and label resources, and every other entry
 * from the package manager. onItemClick shortens the message for two packages, then hands off to
 * shareImage, shareText or, for the last entry, startShare, and closes the activity.
 */
package com.zendara.tools.locker.snsshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.tools.locker.R;
import com.zendara.tools.share.ShareStrings;

import java.util.List;

public class SnsShareDialogActivity extends Activity implements AdapterView.OnItemClickListener {

	private ShareTargetAdapter adapter;
	/**
	 * Holds the application context, which is used both for the share calls and for loading icons
	 * and labels.
	 */
	private Context context;
	private LayoutInflater inflater;
	private GridView gridView;
	/**
	 * Is set only after the extra entry is added, so it counts the real targets plus one, and the
	 * adapter reports this count.
	 */
	private int targetCount;
	private List<ResolveInfo> shareTargets;
	private String message;
	private String subject;
	private String titleMessage;
	private Uri uri;
	private boolean shareWallpaper;
	private TextView titleView;
	private TextView messageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m__sns_share_dialog);

		Intent intent = getIntent();
		if(intent == null) {
			finish();
		}
		
		message = intent.getStringExtra("extra_sns_message");
		titleMessage = intent.getStringExtra("extra_sns_title_message");
		subject = intent.getStringExtra("extra_sns_subject");
		String path = intent.getStringExtra("extra_uri");
		shareWallpaper = intent.getBooleanExtra("extra_share_wallpaper", false);
		if (path != null) {
			uri = Uri.parse(path);
		}
		
		context = getApplicationContext();
		inflater = LayoutInflater.from(context);
		
		gridView = (GridView)findViewById(R.id.gridView);
		
		shareTargets = ShareIntents.queryShareTargets(context, shareWallpaper);
		if(shareTargets == null) {
			finish();
			return;
		}else if(shareTargets.size() < 2) {
			finish();
			ShareIntents.startShare(context, message, subject, uri);
			return;
		}
		// last entry opens the system share chooser
		ResolveInfo item = new ResolveInfo();
		// The added entry has no activityInfo, so getView and onItemClick must recognise it by
		// position and never read its package name.
		item.icon = R.drawable.m__menu_icon_overflow;
		item.labelRes = R.string.share_more;
		shareTargets.add(item);
		targetCount = shareTargets.size();
		
		adapter = new ShareTargetAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		// Throws if no positive tips resource has been configured, even when a titleMessage would
		// replace that text.
		if(ShareStrings.shareTipsRes <= 0) {
			throw new RuntimeException("Buggy!");
		}
		
		titleView = (TextView)findViewById(R.id.dialog_title);
		messageView = (TextView)findViewById(R.id.dialog_message);
		
		if(!TextUtils.isEmpty(titleMessage)) {
			messageView.setText(titleMessage);
		}else {
			messageView.setText(ShareStrings.shareTipsRes);
		}
		
		if(!TextUtils.isEmpty(subject)) {
			titleView.setText(subject);
		}
		
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(shareTargets == null) {
			return;
		}
		try {
			// The last position is the extra entry appended in onCreate.
			if(position == shareTargets.size() - 1) {
				finish();
				ShareIntents.startShare(context, message, subject, uri);
				return;
			}
			ResolveInfo info = shareTargets.get(position);
			String packageName = info.activityInfo.packageName;
			// The limits apply to the bracketed part of the message and persist in the field, so
			// the later share call sends the shortened text.
			if("com.twitter.android".equals(packageName)) {
				truncateMessage(23);
			}else if(packageName.contains("com.sina.weibo")) {
				truncateMessage(80);
			}
			
			if(shareWallpaper) {
				ShareIntents.shareImage(context, packageName, message, subject, uri);
			}else {
				ShareIntents.shareText(context, packageName, message, subject, uri);
			}
		} catch (Exception e) {
		}
		// Closes the dialog after any attempt, including one that threw and was silently ignored.
		finish();
	}
	
	/**
	 * Shortens the text between '[' and ']' to at most limit characters, ending it with "...".
	 */
	private void truncateMessage(int limit) {
		if(message == null) {
			return;
		}
		StringBuilder builder = new StringBuilder(message);
		int startIdx = builder.indexOf("[");
		// When '[' is missing, startIdx is -1 and the search starts from index 0, but the startIdx
		// check below then skips the change; when ']' is missing, endIdx is -1 and the difference
		// is negative.
		int endIdx = builder.indexOf("]", startIdx);
		// Example: "a[0123456789]" with limit 5 gives startIdx 1 and endIdx 12; 11 > 5, so indices
		// 6 to 12 become "...", which gives "a[0123...]".
		if(startIdx >= 0 && endIdx - startIdx > limit) {
			builder.replace(startIdx + limit, endIdx, "...");
			message = builder.toString();
		}
	}

	static class ViewHolder {
		ImageView iconView;
		TextView labelView;
	}
	
	private class ShareTargetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Uses targetCount rather than the list size; both match once onCreate has appended
			// the extra entry.
			return targetCount;
		}

		@Override
		public Object getItem(int position) {
			return shareTargets == null ? null : shareTargets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.m__sns_share_dialog_item, parent, false);
				holder.iconView = (ImageView)convertView.findViewById(R.id.app_icon);
				holder.labelView = (TextView)convertView.findViewById(R.id.app_label);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			ResolveInfo info = shareTargets.get(position);
			// The extra entry has no app behind it, so its icon and label come from the resource
			// ids set in onCreate and are shown rotated and tinted gray.
			if(position == targetCount - 1) {
				holder.iconView.setImageResource(info.icon);
				holder.iconView.setRotation(90);
				holder.iconView.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				holder.iconView.setBackgroundResource(0);
				holder.labelView.setText(info.labelRes);
			}else {
				// Regular entries load their icon and label through the package manager on each
				// bind, and this is not cached.
				holder.iconView.setImageDrawable(info.loadIcon(context.getPackageManager()));
				holder.iconView.setBackgroundResource(0);
				holder.labelView.setText(info.loadLabel(context.getPackageManager()));
			}
			
			return convertView;
		}
	}
	
}
