package com.baidu.browser.core.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 绘制工具类，提供一些常用的Resource
 */
public final class BdCanvasUtils {
    private static final float DEFUALT_NIGHT_DARK_RATIO = 0.5f;

    private BdCanvasUtils() {
        // this is a util class
    }

    /**
     * 转换成灰度图
     * @param bitmap 原Bitmap
     * @return 灰色Bitmap
     */
    public static Bitmap Convert2Greybm(Bitmap bitmap) {
        // RGB_565 has no alpha channel, so the grey copy does not keep transparency.
        Bitmap greyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.RGB_565);
        Canvas c = new Canvas(greyBitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the colour filter into a greyscale mapping.
        cm.setSaturation(0);
        ColorMatrixColorFilter newColorFilter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(newColorFilter);
        c.drawBitmap(bitmap, 0, 0, paint);
        return greyBitmap;
    }

    /**
     * 计算在Text居中显示时的y坐标
     * @param height 控件的高
     * @param paint 绘制Text的画笔
     * @return float
     */
    public static float calcYWhenTextAlignCenter(final int height, final Paint paint) {
        if (paint == null) {
            return 0;
        }
        // Returns the baseline y that centres the text box vertically. For example, height 100,
        // top -30 and bottom 8 give (100 - 38) / 2 + 30 = 61. A null paint returns 0.
        return (height - (paint.getFontMetrics().bottom - paint.getFontMetrics().top)) / 2f - paint.getFontMetrics().top;
    }

    /**
     * 将两个ColorMatrix描述的变换组合起来
     * @param color1 第一次变换
     * @param color2 第二次变化
     * @return 综合的变化
     */
    public static ColorMatrix combinerColorFilterMatrix(final ColorMatrix color1, final ColorMatrix color2) {
        ColorMatrix result = new ColorMatrix();
        // The result is the matrix product color2 × color1.
        result.setConcat(color2, color1);
        return result;
    }

    /**
     * 生成一个不改变色彩的矩阵
     * @return 色彩变换矩阵
     */
    public static ColorMatrix creatDefaultColorFilterMatrix() {
        // A ColorMatrix is 4×5 row-major. Each row holds the R, G, B and A coefficients plus an
        // offset for one output channel.
        float[] matrix = new float[] {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0,};
        return new ColorMatrix(matrix);
    }

    /**
     * 生成一个设置alpha的矩阵
     * @param alpha alpha值
     * @return ColorMatrix ColorMatrix
     */
    public static ColorMatrix createAlphaColorFilterMatrix(final float alpha) {
        float[] matrix = new float[] {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, alpha, 0,};
        return new ColorMatrix(matrix);
    }

    /**
     * 生成一个将原色改变为另一个指定的矩阵
     * @param destColor 目标颜色
     * @return ColorMatrixColorFilter
     */
    public static ColorMatrixColorFilter createColorFilterByColor(final int destColor) {
        // All colour coefficients are 0, and the offsets carry destColor's channels. Every pixel
        // becomes that RGB while source alpha is kept. For example, 0xFF3366 gives offsets 255,
        // 51, 102. The alpha byte of destColor is ignored.
        float[] matrix = new float[] {0, 0, 0, 0, (destColor >> 16) & 0xff, 0, 0, 0, 0, (destColor >> 8) & 0xff, 0, 0,
                0, 0, (destColor & 0xff), 0, 0, 0, 1, 0,};

        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * 生成一个将原色改变为另一个指定的矩阵
     * @param destColor 目标颜色
     * @param alpha alpha值
     * @return ColorMatrixColorFilter
     */
    public static ColorMatrixColorFilter createColorFilterByColor(final int destColor, final float alpha) {
        // Same as above, except the source alpha is multiplied by alpha.
        float[] matrix = new float[] {0, 0, 0, 0, (destColor >> 16) & 0xff, 0, 0, 0, 0, (destColor >> 8) & 0xff, 0, 0,
                0, 0, (destColor & 0xff), 0, 0, 0, alpha, 0,};

        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * <p>将原色改变为另一个指定的矩阵</p>
     * @param destColor 目标颜色
     * @return ColorMatrix
     */
    public static ColorMatrix createColorFilterMatrix(final int destColor) {
        float[] matrix = new float[] {0, 0, 0, 0, (destColor >> 16) & 0xff, 0, 0, 0, 0, (destColor >> 8) & 0xff, 0, 0,
                0, 0, (destColor & 0xff), 0, 0, 0, 1, 0,};

        return new ColorMatrix(matrix);
    }

    /**
     * 生成一个充量矩阵，用来加深颜色，0到1之间
     * @param factor 倍数，0到1之间
     * @return ColorMatrixColorFilter
     */
    public static ColorMatrixColorFilter createDarkerColorFilter(final float factor) {
        // Scales R, G and B by factor while alpha is unchanged. For example, factor 0.5 turns 200
        // into 100.
        float[] matrix = new float[] {factor, 0, 0, 0, 0, 0, factor, 0, 0, 0, 0, 0, factor, 0, 0, 0, 0, 0, 1, 0,};

        return new ColorMatrixColorFilter(matrix);
    }

    /**
    * 生成一个充量矩阵，用来加深颜色，0到1之间
    * @param factor 倍数，0到1之间
    * @return ColorMatrix
    */
    public static ColorMatrix createDarkerColorFilterMatrix(float factor) {
        float[] matrix = new float[] {factor, 0, 0, 0, 0, 0, factor, 0, 0, 0, 0, 0, factor, 0, 0, 0, 0, 0, 1, 0,};

        return new ColorMatrix(matrix);
    }

    /**
     * 生成一个充量矩阵，用来加深颜色，取一个默认值
     * @return ColorMatrixColorFilter
     */
    public static ColorMatrixColorFilter createNightColorFilter() {
        return createDarkerColorFilter(DEFUALT_NIGHT_DARK_RATIO);
    }

    /**
     * 单独设置RGB分量的值
     * @param r R分量
     * @param g G分量
     * @param b B分量
     * @return ColorMatrixColorFilter
     */
    public static ColorMatrixColorFilter createRGBColorFilter(final int r, final int g, final int b) {
        // r, g and b are used as channel offsets on the 0–255 scale. Source colour is discarded
        // and source alpha is kept.
        float[] matrix = new float[] {0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, 1, 0,};

        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * 单独设置RGB分量的值
     * @param r R分量
     * @param g G分量
     * @param b B分量
     * @param alpha alpha
     * @return ColorMatrixColorFilter
     */
    public static ColorMatrixColorFilter createRGBColorFilter(final int r, final int g, final int b, final float alpha) {
        float[] matrix = new float[] {0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, alpha, 0,};

        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * 单独设置RGB分量的值
     * @param r R分量
     * @param g G分量
     * @param b B分量
     * @return ColorMatrix
     */
    public static ColorMatrix createRGBColorFilterMatrix(final int r, final int g, final int b) {
        float[] matrix = new float[] {0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, 1, 0,};

        return new ColorMatrix(matrix);
    }

    /**
     * 创建一个RoundRect
     * @param width 宽
     * @param height 高
     * @param horizontalPadding 左右偏移
     * @param verticalPadding 上下偏移
     * @param cornerRadius 弧角半径
     * @param isTopLeftRounded 左上角是否为弧角
     * @param isTopRightRounded 右上角是否为弧角
     * @param isBottomRightRounded 右下角是否为弧角
     * @param isBottomLeftRounded 左下角是否为弧角
     * @return Path
     */
    public static Path createRoundRectPath(final float width, final float height, final float horizontalPadding,
            final float verticalPadding, final float cornerRadius, final boolean isTopLeftRounded,
            final boolean isTopRightRounded, final boolean isBottomRightRounded, final boolean isBottomLeftRounded) {
        // Uses the same padding on both sides: left = right = horizontalPadding, and top = bottom
        // = verticalPadding.
        return createRoundRectPath(width, height, horizontalPadding, horizontalPadding, verticalPadding,
                verticalPadding, cornerRadius, isTopLeftRounded, isTopRightRounded, isBottomRightRounded,
                isBottomLeftRounded);
    }

    /**
     * 创建一个RoundRect
     * @param width 宽
     * @param height 高
     * @param left left
     * @param right right
     * @param top top
     * @param bottom bottom
     * @param cornerRadius 弧角半径
     * @param isTopLeftRounded 左上角是否为弧角
     * @param isTopRightRounded 右上角是否为弧角
     * @param isBottomRightRounded 右下角是否为弧角
     * @param isBottomLeftRounded 左下角是否为弧角
     * @return Path
     */
    public static Path createRoundRectPath(final float width, final float height, final float left, final float right,
            final float top, final float bottom, final float cornerRadius, final boolean isTopLeftRounded,
            final boolean isTopRightRounded, final boolean isBottomRightRounded, final boolean isBottomLeftRounded) {
        // The outline runs clockwise from the top-left corner. Each rounded corner is a 90° arc
        // inside a 2·cornerRadius square. The radius should not exceed half the inner width or
        // height, or the arcs overlap.
        Path path = new Path();

        if (isTopLeftRounded) {
            path.moveTo(left, top + cornerRadius);
            // The arc starts at 180° (the left edge) and sweeps to 270° (the top edge).
            path.arcTo(new RectF(left, top, left + 2 * cornerRadius, top + 2 * cornerRadius), 180, 90);
        } else {
            path.moveTo(left, top);
        }

        if (isTopRightRounded) {
            path.lineTo(width - right - cornerRadius, top);
            path.arcTo(
                    new RectF(width - right - 2 * cornerRadius, top, width - right, top + 2 * cornerRadius),
                    270, 90);
        } else {
            path.lineTo(width - right, top);
        }

        if (isBottomRightRounded) {
            path.lineTo(width - right, height - bottom - cornerRadius);
            path.arcTo(
                    new RectF(width - right - 2 * cornerRadius, height - bottom - 2 * cornerRadius,
                            width - right, height - bottom), 0, 90);
        } else {
            path.lineTo(width - right, height - bottom);
        }

        if (isBottomLeftRounded) {
            path.lineTo(left + cornerRadius, height - bottom);
            path.arcTo(
                    new RectF(left, height - bottom - 2 * cornerRadius, left + 2 * cornerRadius,
                            height - bottom), 90, 90);
        } else {
            path.lineTo(left, height - bottom);
        }

        // Closing joins the bottom-left point back to the starting point on the left edge.
        path.close();
        return path;
    }

    /**
     * color matrix to color filter.
     * @param matrix matrix
     * @return color filter
     */
    public static ColorMatrixColorFilter matrix2ColorFilter(ColorMatrix matrix) {
        return new ColorMatrixColorFilter(matrix);
    }
}
