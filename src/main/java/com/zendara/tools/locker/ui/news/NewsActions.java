/*
 * Carries out the user actions on a news item: opening its link, sharing it, requiring login and
 * dismissing the locker, and records a tracker event for each. The class has no fields, so its
 * methods can be called in any order. openNewsLink sends type 23 items to an external VIEW intent
 * with a chain of fallbacks. Other types open through NewsUtils and upload a task record for the
 * URL.
 */
package com.zendara.tools.locker.ui.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zendara.core.app.App;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.core.LockerService;
import com.zendara.tools.locker.track.LockerTracker;
import com.zendara.tools.util.LoginHelper;
import com.zendara.tools.util.ShareHelper;
import com.zendara.tools.util.SystemUtils;
import com.welroro.locker.util.NewsUtils;
import com.welroro.locker.parser.NewsInfo;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.task.BatchTaskUploadRequest;

import org.apache.http.Header;

public class NewsActions
{
    public void openNewsLink(Context context, NewsInfo newsInfo)
    {
        if (newsInfo != null)
        {
            if (!TextUtils.isEmpty(newsInfo.url))
            {
                // Type 23 items go to an external viewer first; every other type opens through
                // NewsUtils.
                if (newsInfo.type == 23)
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsInfo.url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        LockerTracker.recordIncrement(context, 1076);
                        // The calling activity is finished only after the external view has
                        // started.
                        if (context instanceof Activity)
                            ((Activity) context).finish();
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            // First fallback: a store listing for the "id" query parameter of
                            // gpUrl.
                            Uri uri = Uri.parse(newsInfo.gpUrl);
                            String appId = uri.getQueryParameter("id");
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appId));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            LockerTracker.recordIncrement(context, 1077);
                        }
                        catch (Exception ee)
                        {
                            // This last fallback overwrites newsInfo.url with gpUrl, so the
                            // caller's object keeps that URL afterwards.
                            newsInfo.url = newsInfo.gpUrl;
                            NewsUtils.openNewsPage(context, newsInfo);
                            LockerTracker.recordIncrement(context, 1078);
                        }
                    }
                }
                else
                {
                    NewsUtils.openNewsPage(context, newsInfo);
                    // Both callbacks of the upload are empty, so opening the page neither waits
                    // for the upload nor reacts to its result.
                    new BatchTaskUploadRequest(App.getInstance(), new TaskRecord.UrlRecord(newsInfo.url))
                    {
                        @Override
                        public void onSuccess(ApiResponse<CreditInfo> data, Header[] headers)
                        {
                        }

                        @Override
                        public void onFailure(Exception e)
                        {
                        }
                    }.send();
                    LockerTracker.recordIncrement(context, 1058);
                    LockerService.startLucky(context);
                }
            }
        }
    }

    /**
     * Records event 1072 on every call and returns the login state as it was before any request,
     * so false means a login request has just been started.
     */
    public boolean ensureLoggedIn(Context context)
    {
        LockerTracker.recordIncrement(context, 1072);
        boolean isLoggedIn = LoginHelper.isLoggedIn(context);
        if (!isLoggedIn)
            LoginHelper.requestLogin(context);
        return isLoggedIn;
    }

    public void dismissLocker(Context context)
    {
        LockerTracker.recordIncrement(context, 1013);
        // Devices the lock mode supports skip the upgrade dialog, and the unlock starts in both
        // cases.
        if (isLockerSupported(context))
            onLockerOpened(context, 0);
        else
            LockerService.startUpgradeDialog(context);
        LockerService.startUnlock(context);
    }

    public void shareNews(Context context, NewsInfo newsInfo)
    {
        String url = newsInfo.url;
        if (!TextUtils.isEmpty(url))
        {
            Uri uri = Uri.parse(url);
            // Falls back to the item url when it has no "link" parameter.
            String shareUrl = uri.getQueryParameter("link");
            if (TextUtils.isEmpty(shareUrl))
                shareUrl = url;
            ShareHelper.share(context, context.getString(R.string.locker_share_news, newsInfo.title, shareUrl), context.getString(R.string.locker_share_title), context
                    .getString(R.string.locker_share_title_message), null);
            LockerTracker.recordIncrement(context, 1068);
        }
    }

    private boolean isLockerSupported(Context context)
    {
        // Example: lock mode 0 on SDK 21 gives false, while lock mode 0 on SDK 16 gives true.
        return SystemUtils.getLockMode(context) != 0 || Build.VERSION.SDK_INT <= 16;
    }

    private void onLockerOpened(Context context, int at)
    {
    }
}
