/*
 * Builds and sends Android ACTION_SEND intents that share text or an image with other apps.
 * queryShareTargets asks the package manager which activities accept the share type, keeps those
 * whose package is in a fixed list or matches the preferred package, and sorts them by label. A
 * caller passes the chosen package name to shareText or shareImage, which address that package
 * directly. When no Uri is given, both decode the resource in shareImageResId and write it through
 * saveBitmap and compressBitmap to a cache file, then attach that file. startShare builds the same
 * kind of intent but sets no package.
 */
package com.zendara.tools.locker.snsshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.zendara.tools.share.ShareStrings;
import com.zendara.tools.util.DialogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareIntents {

	/**
	 * 分享文本时可选的包名列表
	 */
	private final static String[] shareTextPackages = new String[] {
		"com.facebook.katana",		
		"com.tencent.mm",
		"com.sina.weibo",
		"com.google.android.apps.plus",
		"com.twitter.android",
		"com.android.email",
		"com.google.android.gm",
	};
	
	/**
	 * 分享壁纸时可选的包名列表
	 */
	private final static String[] wallpaperPackages = new String[] {
		"com.facebook.katana",
		"com.pinterest",
		"com.path",
		"com.instagram.android",
		"com.twitter.android",
		
	};
	
	/**
	 * Fallback packages that isPreferredPackage accepts when no preferred package is stored.
	 */
	private final static String[] smsPackages = new String[] {
		"com.google.android.talk",
		"com.android.mms",
	};
	
	
	/**
	 * 分享的图片
	 */
	private final static int shareImageResId = ShareStrings.lastShareType;
	
	/**
	 * Returns null when no activity handles the type, but returns an empty list when activities
	 * exist and none pass the filters; the result is a new list that callers may append to.
	 */
	public static List<ResolveInfo> queryShareTargets(Context context, boolean shareWallpaper) {
		String type = "text/plain";
		if(shareWallpaper) {
			type = "image/*";
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		
		
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> shareTargets = pm.queryIntentActivities(intent, 0);
		if(shareTargets == null || shareTargets.isEmpty()) {
			return null;
		}

		List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
		ResolveInfo info;
		String packageName;
		// Lets only one activity through the preferred-package path, so a second activity from the
		// same package is kept only if that package is also in shareTextPackages.
		boolean hasPreferredSms = false;
		
		for (int i = 0, size = shareTargets.size(); i < size; i++) {
			info =  shareTargets.get(i);
			if(info == null) {
				continue;
			}
			packageName = info.activityInfo.packageName;

			// 排除微信收藏功能
			if("com.tencent.mm.ui.tools.AddFavoriteUI".equals(info.activityInfo.name)) {
				continue;
			}
			
			
			if(shareWallpaper) {
				for (String wallPackage : wallpaperPackages) {
					if(wallPackage.equals(packageName)) {
						infos.add(info);
						break;
					}
				}
			}else {
				// The preferred check runs before the text-package list, so a preferred package
				// needs no entry in shareTextPackages.
				if(!hasPreferredSms && isPreferredPackage(context, packageName)) {
					infos.add(info);
					hasPreferredSms = true;
					continue;
				}
				for (String textPackage : shareTextPackages) {
					if(textPackage.equals(packageName)) {
						infos.add(info);
						break;
					}
				}
			}
		}
		// Sorting by the label the package manager loads means the fixed package lists do not
		// control display order.
		Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));
		
		return infos;
	}
	
	
	/**
	 * With a stored preferred package, only an exact match counts; with none (null or empty), any
	 * package in smsPackages counts.
	 */
	private static boolean isPreferredPackage(Context context, String targetPackage) {
		String preferredPackage = DialogUtils.getPreferredPackage(context);
		if(TextUtils.isEmpty(preferredPackage)) {
			for (String pkgName : smsPackages) {
				if(pkgName.equals(targetPackage)) {
					return true;
				}
			}
			return false;
		}
		return targetPackage.equals(preferredPackage);
	}
	
	
	public static void shareImage(Context context, String packageName,
			String message, String subject, Uri uri) {
		if(TextUtils.isEmpty(packageName)) {
			return;
		}
		try {
			String type = "image/*";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(type);
			
			// Only a missing Uri triggers the fallback image, and only when the resource id is
			// positive and the bitmap saves; otherwise the intent goes out with no stream.
			if(uri == null) {
				File file = null;
				
				if(shareImageResId > 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), shareImageResId);
					file = saveBitmap(context, bitmap);
				}
				if(file != null) {
					uri = Uri.fromFile(file);
				}
			}
			
			if(uri != null) {
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			if(!TextUtils.isEmpty(subject)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if(!TextUtils.isEmpty(message)) {
				intent.putExtra(Intent.EXTRA_TEXT, message);
			}
			intent.setPackage(packageName);
			// The callers pass an application context, and starting an activity from a
			// non-activity context needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch (Throwable e) {
		}
	}
	
	public static void shareText(Context context, String packageName,
			String message, String subject, Uri uri) {
		if(TextUtils.isEmpty(packageName)) {
			return;
		}
		try {
			String type = "text/plain";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(type);

			if(uri == null) {
				File file = null;
				
				if(shareImageResId > 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), shareImageResId);
					file = saveBitmap(context, bitmap);
				}
				if(file != null) {
					uri = Uri.fromFile(file);
				}
			}
			
			// The stream is attached only for packages other than the first two listed here and
			// other than the preferred one; those get a plain-text intent with no stream.
			if(uri != null && !"com.facebook.katana".equals(packageName) &&
					!"com.twitter.android".equals(packageName) && !isPreferredPackage(context, packageName)) {
				if(!"com.google.android.apps.plus".equals(packageName)) {
					intent.setType("image/*");
				}
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			if(!TextUtils.isEmpty(subject)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if(!TextUtils.isEmpty(message)) {
				intent.putExtra(Intent.EXTRA_TEXT, message);
				// The message goes under EXTRA_TEXT and also under the "sms_body" and "content"
				// keys, so apps that read either of those keys still get it.
				intent.putExtra("sms_body", message);
				intent.putExtra("content", message);
			}
			
			intent.setPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch (Throwable e) {
		}
	}
	
	/**
	 * Every call writes to the same "share.jpg" in the cache directory and overwrites it. Returns
	 * null when the directory path is empty or compression reports failure.
	 */
	public static File saveBitmap(Context context, Bitmap bitmap) {
		String tempDir = DialogUtils.getCacheDirPath();
		if(!TextUtils.isEmpty(tempDir)) {
			File file = new File(tempDir, "share.jpg");
			try {
				if(compressBitmap(bitmap, file.getAbsolutePath())) {
					return file;
				}
			}catch (Exception e) {
			}
		}
		return null;
	}


	/**
	 * Writes JPEG at quality 100 through a 16 KiB buffer. Returns false for a null bitmap, or when
	 * compress throws or flush fails.
	 */
	public static boolean compressBitmap(Bitmap bitmap, String path) {
		boolean success = true;
		if(bitmap == null) {
			return false;
		}
		
		try {
			BufferedOutputStream bos = null;
			FileOutputStream fos = null;
			try {
				File file = new File(path);
				try {
					fos = new FileOutputStream(file);
				} catch (Exception e) {
				}
				bos = new BufferedOutputStream(fos, 16 * 1024);
				
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			}catch (Exception e) {
				success = false;
			}finally {
				try {
					if(bos != null) {
						bos.flush();
					}
				}catch (Exception e) {
					success = false;
				}
				try {
					if(bos != null) {
						bos.close();
					}
				}catch (Exception e) {
				}
				try {
					if(fos != null) {
						fos.close();
					}
				}catch (Exception e) {
				}
			}
		}finally {
			// The bitmap is recycled on every path, so the caller must not draw or reuse it after
			// this call.
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		
		return success;
	}
	
	

	public static void startShare(Context context, String message,
			String subject, Uri uri) {
		boolean hasMessage = !TextUtils.isEmpty(message);
		boolean hasSubject = !TextUtils.isEmpty(subject);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		if(uri != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			if(hasMessage) {
				intent.putExtra("sms_body", message);
				intent.putExtra("content", message);
			}
		}else {
			intent.setType("text/plain");
		}
		
		if(hasSubject) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if(hasMessage) {
			intent.putExtra(Intent.EXTRA_TEXT, message);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		}catch (Exception e) {
		}
	}

	
}
