/*
 * Replaces any bitmap set on this ImageView with a new bitmap of the view's measured size, filled
 * by tiling the source and drawn as a rounded rectangle. Before the first measure pass the
 * drawable is passed through unchanged.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvavik.launcher.util.DensityUtils;

/**
 * 背景图片，平铺绘制成圆角图
 */
public class BgImageView extends ImageView {
    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(buildRoundedDrawable(drawable));
    }

    // 构建圆角图
    private Drawable buildRoundedDrawable(Drawable drawable) {
        if (drawable != null) {
            BitmapDrawable result = null;
            int radius = DensityUtils.dpToPx(getContext(), 12);
            // Before measurement there is no target size, so the original drawable is kept as it
            // is.
            if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
                return drawable;
            }
            try {
                Bitmap level = ((BitmapDrawable) drawable).getBitmap();
                Bitmap target = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(target);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

                // REPEAT tiles the source from the canvas origin in both directions, so a small
                // pattern fills the whole view.
                paint.setShader(new BitmapShader(level, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

                // The top edge is raised by radius, so the upper rounded corners fall outside the
                // bitmap and only the bottom corners appear rounded; at 12dp on a density 2 screen
                // the radius is 24 px.
                Rect rect = new Rect(0, -radius, getMeasuredWidth(), getMeasuredHeight());
                RectF rectF = new RectF(rect);
                canvas.drawRoundRect(rectF, radius, radius, paint);
                result = new BitmapDrawable(getResources(), target);
            } catch (Exception e) {
            }
            return result;
        } else {
            return null;
        }
    }
}
