/*
 * Shows one birthday card in a pager. The factory stores a NewsInfo in the arguments, onCreate
 * reads it back, onCreateView binds the views, and onActivityCreated either shows a spinner or
 * sets the title and loads a cached image on SharedExecutor. Tapping the birthday row starts a
 * Facebook login that asks for user_birthday, and the result comes back through onActivityResult
 * to the CallbackManager made for that tap. Tapping the wishes row opens an app invite dialog. The
 * view fields are set in onCreateView and read by the later lifecycle methods, so those methods
 * depend on onCreateView having run.
 */
package com.zendara.tools.locker.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.launcher.download.ResourceDownloader;
import com.lanvavik.launcher.util.ScreenUtils;
import com.zendara.tools.util.BitmapDecoder;
import com.zendara.tools.common.cache.ResourceEntry;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.view.LockerLoadingView;
import com.welroro.locker.parser.BirthdayInfo;
import com.welroro.locker.parser.NewsInfo;
import com.welroro.locker.task.SharedExecutor;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;

public class BirthdayFragment extends Fragment implements View.OnClickListener {

    private BirthdayInfo birthdayInfo;

    private View birthdayLayout;
    private ImageView imageView;
    /**
     * Created on each birthday-row tap and kept so onActivityResult can hand the login result to
     * it. It stays null until the first tap, which onActivityResult checks.
     */
    private CallbackManager callbackManager;

    /**
     * Exposes the birthday row to callers; it is null until onCreateView has run.
     */
    public View getBirthdayLayout() {
        return birthdayLayout;
    }

    /**
     * The item goes in under "extra_data", the same key onCreate reads, so a fragment recreated by
     * the system gets the item back from its arguments.
     */
    public static BirthdayFragment newInstance(NewsInfo newsInfo) {
        BirthdayFragment birthdayFragment = new BirthdayFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_data", newsInfo);
        birthdayFragment.setArguments(args);
        return birthdayFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            birthdayInfo = argument.getParcelable("extra_data");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.m_locker_viewpager_birthday_item, null, false);
        loadingView = (LockerLoadingView) view.findViewById(R.id.loading_view);

        imageView = (ImageView) view.findViewById(R.id.iv_img);
        titleView = (TextView) view.findViewById(R.id.tv_news_title);
        wishesLayout = (LinearLayout) view.findViewById(R.id.ll_wishes);
        wishesView = (TextView) view.findViewById(R.id.tv_wishes);
        birthdayLayout = view.findViewById(R.id.ll_birthday);
        // Both rows route to onClick, which picks the action by view id.
        wishesLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A card made from a birthday date alone (hasBirthday) has no title or image yet, so only
        // the spinner is shown. Feed items set the title and image.
        if (birthdayInfo.hasBirthday) {
            showLoading();
        } else {
            loadBirthdayImage();
        }
    }

    private LockerLoadingView loadingView;
    private TextView titleView;
    private LinearLayout wishesLayout;
    private TextView wishesView;

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the title at once, then reads the image from the downloader's disk cache off the main
     * thread and hands it to onPostExecute. A cache miss or a failed decode leaves the image view
     * unchanged.
     */
    private void loadBirthdayImage() {
        titleView.setText(birthdayInfo.title);
        if (imageView != null) {
            AsyncTask<Void, Void, Bitmap> asyncTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    ResourceEntry cacheItem;
                    InputStream is = null;
                    try {
                        // The cache key is the item's uniqueId; stream 0 of the entry is decoded
                        // with the screen width and height as the target size.
                        cacheItem = ResourceDownloader.getDiskCache().get(
                                birthdayInfo.uniqueId);
                        if (cacheItem != null) {
                            is = cacheItem.getInputStream(0);
                            bitmap =
                                    BitmapDecoder.decodeStream(is, ScreenUtils.getScreenWidth(getActivity()),
                                            ScreenUtils.getScreenHeight(getActivity()));
                        }
                    } catch (Throwable e) {
                        // Any failure, including a decode error, leaves bitmap null, so the task
                        // returns nothing to show.
                        e.printStackTrace();
                    } finally {
                        try {
                            // Runs even on a cache miss, when is is still null; any exception from
                            // close is swallowed here.
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            };

            // Runs on the shared executor, so this load queues with the other tasks submitted
            // there.
            asyncTask.executeOnExecutor(SharedExecutor.executor);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bitmap when the view is torn down, so the bitmap is no longer referenced by a
        // view that will be discarded.
        imageView.setImageBitmap(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wishes:
                shareInvite();
                break;
            case R.id.ll_birthday:
                requestBirthdayPermission();
                break;
            default:
                break;
        }
    }

    private void requestBirthdayPermission() {
        // Each tap gets a new CallbackManager that replaces the last one, so onActivityResult
        // forwards results only to the most recent login's callback.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("user_birthday"));
        // Registering after the login call still catches the result, because the result only
        // arrives later through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Set<String> perms = loginResult.getRecentlyGrantedPermissions();
                // Only a fresh grant of user_birthday counts. The row is then hidden with
                // INVISIBLE, so it keeps its space and the layout does not shift.
                if (perms != null && perms.contains("user_birthday")) {
                    Toast.makeText(getActivity(), R.string.locker_birthday_added, Toast.LENGTH_SHORT)
                            .show();
                    birthdayLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    private void shareInvite() {
        // Nothing happens when the invite dialog cannot be shown.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before any birthday-row tap this is null, so results are then passed only to the
        // superclass.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
