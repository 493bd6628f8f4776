/*
 * Trims a source size to the requested aspect ratio by shrinking only the relatively longer side,
 * using integer arithmetic.
 */
package com.zendara.tools.wallpaper;

import android.graphics.Point;

/**
 * 计算保持宽高比的缩放尺寸
 */
public class ScaleUtils {

    /**
     * 对图片尺寸进行等宽高比缩放
     */
    public static Point fitSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        float widthRatio = (float) srcWidth / reqWidth;
        float heightRatio = (float) srcHeight / reqHeight;
        // Example: fitting 1000x500 to 100x100 gives ratios 10 and 5, so the width becomes
        // 500*100/100 = 500 and the result is 500x500. Equal ratios return the size unchanged.
        if (widthRatio > heightRatio) {
            // 缩放到目标高度，求宽度
            srcWidth = srcHeight * reqWidth / reqHeight;
        } else if (widthRatio < heightRatio) {
            // 缩放到宽度，求高度
            srcHeight = srcWidth * reqHeight / reqWidth;
        }
        return new Point(srcWidth, srcHeight);
    }
}
