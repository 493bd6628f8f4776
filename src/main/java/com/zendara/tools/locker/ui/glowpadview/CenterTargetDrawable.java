/*
 * Draws the pad's centre handle and its spinning rings, adding to TargetDrawable a rotated draw
 * and a ring stroke width read from resources. GlowPadView moves it by setting offsets from its
 * pivot and calls drawTarget once for each ring and once for the handle every frame.
 */
package com.zendara.tools.locker.ui.glowpadview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zendara.tools.locker.R;

public class CenterTargetDrawable extends TargetDrawable {
    private float strokeWidth;

    public CenterTargetDrawable(Resources res, int resId, int stateCount) {
        super(res,resId,stateCount);
        strokeWidth = res.getDimension(R.dimen.glowpadview_center_stroke_width);
    }
    
    
	/**
	 * Moves the handle to savedX/savedY. Nothing in this class assigns them, so they stay at zero
	 * and the handle returns onto its pivot.
	 */
	public void updateBounds() {
        this.setPositionX(this.savedX);
        this.setPositionY(this.savedY);
	}
	
    private float savedX, savedY;

    /**
     * A color of 0 draws the drawable in a size-by-size box. Any other color strokes a 300-degree
     * arc, whose 60-degree gap turns with rotation. Rotating comes before the half-size shift so
     * the shape spins about pivot plus position.
     */
    public void drawTarget(Canvas canvas, float size, int color, float rotation) {
        if (drawable != null && enabled) {
			drawable.setFilterBitmap(true);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.scale(scaleX, scaleY, this.pivotX, this.pivotY);
			canvas.translate(positionX + pivotX, positionY + pivotY);
			canvas.rotate(rotation);
			canvas.translate(-size / 2, -size / 2);

			if (color == 0) {
				Rect rect = new Rect(0, 0, (int) size, (int) size);
				drawable.setAlpha(Math.round(alpha * 255f));
				drawable.setBounds(rect);
				drawable.draw(canvas);
			} else {
				paint.setColor(color);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				canvas.drawArc(new RectF(0, 0, (int) size, (int) size), 0, 300,
						false, paint);
			}

			canvas.restore();
		}
	
	}
}
