/*
 * Measures and shortens text for drawing with an Android Paint. It can cut a string to a pixel
 * width using the average glyph width, or ellipsize it at the end through TextUtils. It also
 * derives line height and baseline offset from font metrics, where getFontBaseY centres the
 * ascent-descent band inside the same box that getFontHeight measures.
 */
package com.baidu.browser.core.util;

import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 文字工具类
 */
public final class BdTextUtils {
    private BdTextUtils() {
    }

    /**
     * 从字符串中截取子字符串
     *
     * @param srcStr      源字符串
     * @param maxWidth    宽度
     * @param paint       字体
     * @return 截取后显示的字符串
     */
    public static String getCutString(String srcStr, int maxWidth, Paint paint) {
        if (null == srcStr || 0 == srcStr.length()) {
            BdLog.w("srcStr is empty.");
            return null;
        }

        String text = null;
        float totalWidth = paint.measureText(srcStr);
        text = srcStr;
        // Width is averaged per character, so size only estimates how many characters overflow;
        // e.g. 10 characters measuring 200 with maxWidth 150 give singleWidth 20 and size 2,
        // keeping 8 characters, or 7 when Chinese characters are found.
        float singleWidth = totalWidth/srcStr.length();
        if (totalWidth > maxWidth){
            int size = (int) ((totalWidth - maxWidth)/singleWidth);
            BdLog.d(srcStr.length() + ", " + size);

            Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]+");
            // 是中文
            if (pattern.matcher(srcStr).find()) {
                // Math.max stops the end index going negative when the extra character is dropped.
                text = srcStr.substring(0, Math.max(0, srcStr.length() - size - 1));
            } else {
                text = srcStr.substring(0, srcStr.length() - size);
            }
        }
        return text;
    }

    /**
     * 获取字体基线的位置,绘制字体时需要
     *
     * @param paint 画笔
     * @return 文字显示基线Y坐标
     */
    public static int getFontBaseY(Paint paint) {
        FontMetrics fm = paint.getFontMetrics();

        // Box height matches getFontHeight: ceil(descent - top) plus 2 pixels; half of the spare
        // room above the ascent-descent band is added to the baseline.
        double actHeight = Math.ceil(fm.descent - fm.top) + 2;
        double digitHeight = fm.descent - fm.ascent;
        double offHeight = (actHeight - digitHeight) / 2;
        return (int) Math.ceil(fm.leading - fm.ascent + offHeight);
    }

    public static int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    public static String getTruncateEndString(String string, Paint paint, int width) {
        if (string == null) {
            // Unlike getCutString, null input yields an empty string, not null.
            return "";
        }

        TextPaint tp = new TextPaint(paint);
        return TextUtils.ellipsize(string, tp, width, TextUtils.TruncateAt.END).toString();
    }
}
