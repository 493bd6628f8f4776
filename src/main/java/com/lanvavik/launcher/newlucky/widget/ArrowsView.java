/*
 * Builds arrow strips for an ImageView by repeating a source bitmap down a new bitmap whose size
 * comes from the ScreenMetrics shadow rectangle. setImageDrawable and setBackgroundDrawable both
 * pass their drawable through a builder before handing it to ImageView. A non-null input therefore
 * ends up as a freshly rendered BitmapDrawable, or as null if rendering throws. The tile size is
 * read in the constructor and read again in either setter while a dimension is still zero.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvavik.launcher.newlucky.slot.ScreenMetrics;

/**
 * 纵向重复绘制箭头图片
 */
public class ArrowsView extends ImageView {
    /**
     * Size in pixels of each bitmap the builders create; zero until initTileSize has run.
     */
    private int tileHeight;
    private int tileWidth;

    public ArrowsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTileSize(context);
    }

    public ArrowsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowsView(Context context) {
        this(context, null, 0);
    }

    private void initTileSize(Context context) {
        tileWidth = ScreenMetrics.getInstance(getContext()).getShadowRect().width();
        tileHeight = ScreenMetrics.getInstance(getContext()).getShadowRect().height();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable d) {
        // A zero width or height means the sizes have not been read yet, so they are fetched
        // before building.
        if (tileWidth == 0 || tileHeight == 0) initTileSize(getContext());
        super.setBackgroundDrawable(buildBackground(d));
    }

    @Override
    public void setImageDrawable(Drawable d) {
        // ImageView can call this from its own constructor when a source drawable is declared,
        // before initTileSize has run, which is why zero sizes are fetched again here.
        if (tileWidth == 0 || tileHeight == 0) initTileSize(getContext());
        super.setImageDrawable(buildImage(d));
    }

    private BitmapDrawable buildBackground(Drawable d) {
        if (d != null) {
            BitmapDrawable result = null;
            try {
                // Only a BitmapDrawable works here: any other type fails the cast, the empty catch
                // swallows the error and null is returned, clearing the background.
                Bitmap level = ((BitmapDrawable) d).getBitmap();
                Bitmap target = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                Canvas canvas = new Canvas(target);

                // Draws 15 copies, each shifted down by tileWidth pixels; with tileWidth 40 their
                // tops land at 0, 40 and so on up to 560, and anything below tileHeight is clipped
                // by the target bitmap.
                for (int i = 0, n = 5 * 3; i < n; ++i) {
                    canvas.drawBitmap(level, 0, i * tileWidth, paint);
                }

                result = new BitmapDrawable(target);
            } catch (Exception e) {
            }
            return result;
        } else {
            return null;
        }
    }

    private BitmapDrawable buildImage(Drawable d) {
        if (d != null) {
            BitmapDrawable result = null;
            try {
                Bitmap level = ((BitmapDrawable) d).getBitmap();
                Bitmap target = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                Canvas canvas = new Canvas(target);

                // 画5个箭头
                for (int i = 0, n = 5; i < n; ++i) {
                    // Copies are spaced three tile widths apart, so with tileWidth 40 their tops
                    // land at 0, 120, 240, 360 and 480.
                    canvas.drawBitmap(level, 0, i * 3 * tileWidth, paint);
                }

                result = new BitmapDrawable(target);
            } catch (Exception e) {
            }
            return result;
        } else {
            return null;
        }
    }
}
