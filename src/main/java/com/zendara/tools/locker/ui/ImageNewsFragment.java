/*
 * Shows one news item as a full-page pager card. newInstance packs the NewsInfo into the
 * arguments, onCreate reads it back, onCreateView finds the views and onActivityCreated fills
 * them. Items whose tag equals the apus_jackpot_game string hide their text and show one fixed
 * background bitmap kept in the image loader's memory cache. Other items decode their image from
 * the downloader's disk cache on a background pool thread and post it to the UI thread.
 * onDestroyView drops the image from the view.
 */
package com.zendara.tools.locker.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.launcher.display.DensityUtils;
import com.lanvavik.launcher.download.ResourceDownloader;
import com.zendara.core.app.ImageLoaderManager;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.view.LockerDescLine;
import com.zendara.tools.util.BitmapDecoder;
import com.zendara.tools.util.BitmapUtils;
import com.zendara.tools.common.cache.ResourceEntry;
import com.welroro.locker.task.ExecutorManager;
import com.welroro.locker.task.PoolTypes;
import com.welroro.locker.parser.NewsInfo;

import java.io.InputStream;

public class ImageNewsFragment extends Fragment {
    private ImageView imageView;
    private TextView titleView;
    private LockerDescLine descLine;

    /**
     * Set only from the arguments in onCreate, so it stays null without arguments, yet
     * onActivityCreated reads it unconditionally.
     */
    private NewsInfo newsInfo;

    /**
     * The framework keeps the argument Bundle and hands it back when the fragment is recreated, so
     * newsInfo survives recreation without extra state saving.
     */
    public static ImageNewsFragment newInstance(NewsInfo newsInfo) {
        ImageNewsFragment fragment = new ImageNewsFragment();
        Bundle b = new Bundle();
        b.putParcelable("extra_data", newsInfo);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            newsInfo = args.getParcelable("extra_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's layout params are not resolved against
        // the pager container.
        View rootView = inflater.inflate(R.layout.m_locker_viewpager_img_item, null, false);
        imageView = (ImageView)rootView.findViewById(R.id.iv_img);
        titleView = (TextView)rootView.findViewById(R.id.tv_news_title);
        descLine = (LockerDescLine)rootView.findViewById(R.id.desline);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText(newsInfo.title);
        descLine.bindData(newsInfo.source, newsInfo.readCount, newsInfo.pubTime, newsInfo.createTime);
        if (imageView != null) {
            if (getString(R.string.apus_jackpot_game).equals(newsInfo.tag)) {
                descLine.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                // The cache key is fixed, so every jackpot card reuses one decoded bitmap instead
                // of decoding the drawable again.
                Bitmap bitmap = ImageLoaderManager.getInstance().getCache().getBitmap("locker_lucky_bj");
                if (bitmap == null) {
                    // On a cache miss the drawable is decoded for the screen's width and height,
                    // then stored under the same key.
                    bitmap = BitmapUtils.decodeSampledBitmap(getResources(), R.drawable.locker_lucky_bj, DensityUtils.getScreenWidth(getActivity()), DensityUtils.getScreenHeight(getActivity()));
                    ImageLoaderManager.getInstance().getCache().putBitmap("locker_lucky_bj", bitmap);
                }
                imageView.setImageBitmap(bitmap);
            } else {
                // Disk reads and decoding run on the HIGH_IO pool to keep the UI thread free. The
                // check inside run() skips all work if the activity is gone or finishing by the
                // time the task starts.
                ExecutorManager.getInstance().execute2(new Runnable() {
                    private Bitmap bitmap;

                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            InputStream inputStream = null;
                            try {
                                ResourceEntry entry = ResourceDownloader.getDiskCache().get(newsInfo.uniqueId);
                                // With no cache entry for uniqueId no image is set.
                                if (entry != null) {
                                    inputStream = entry.getInputStream(0);
                                    // The bitmap is kept in this Runnable's field so the UI-thread
                                    // Runnable below can read it. That Runnable clears the field
                                    // once the bitmap is set.
                                    bitmap = BitmapDecoder.decodeStream(inputStream, DensityUtils.getScreenWidth(getActivity()), DensityUtils.getScreenHeight(getActivity()));
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null decode result leaves the image view
                                            // unchanged.
                                            if (null != bitmap) {
                                                imageView.setImageBitmap(bitmap);
                                                bitmap = null;
                                            }
                                        }
                                    });
                                }
                            } catch (Throwable th) {
                                // Failures in lookup or decoding are only logged, and the card
                                // shows no image.
                                th.printStackTrace();
                            } finally {
                                // Closing is attempted in every case, and any exception it throws
                                // is ignored.
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                }
                            }

                        }
                    }
                }, PoolTypes.PoolType.HIGH_IO, null);
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the image when the view hierarchy is torn down, so the view no longer references
        // the bitmap.
        imageView.setImageBitmap(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
