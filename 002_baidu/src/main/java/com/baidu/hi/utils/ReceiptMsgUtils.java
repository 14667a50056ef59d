/*
 * Builds the receipt hint shown in the input box and detects it later. buildReceiptHint renders
 * the hint string from resources into a blue bitmap with createTextBitmap. It attaches that bitmap
 * as a NamedImageSpan over the whole hint, with the hint as name and a fixed id. hasReceiptSpan
 * and isSpannedWithReceipt then look for any NamedImageSpan in a text, while getReceiptPrefix only
 * loads a separate prefix string through ToastUtil.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.baidu.hi.HiApplication;
import com.baidu.hi.qr.R;

/**
 * @ClassName: com.baidu.hi.utils.ReceiptMsgUtils
 * @Description: 工具类
 */
public class ReceiptMsgUtils {
    private static final Typeface songTypeface = Typeface.create("宋体", Typeface.NORMAL);

    /**
     * bitmap下绘制指定文字。
     * 
     * @param myText
     * @param fontSize
     * @return bitmap
     */
    private static Bitmap createTextBitmap(String myText,int fontSize) {
        // The bitmap is sized to the measured text, so the text is cut through Digest.truncate
        // with a limit of 20 before it is measured.
        myText = Digest.truncate(myText, 20);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setTypeface(songTypeface);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTextSize(fontSize);
        float textWidth = paint.measureText(myText);
        float textHeight = getTextHeight(paint);
        // Width and height are cast to int, dropping any fraction of a pixel.
        Bitmap bitmap = Bitmap.createBitmap((int) textWidth, (int) textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(myText, 0, getBaselineOffset(paint), paint);
        

        return bitmap;
    }

    /**
     * 取出高度。
     * @param paint
     * @return float
     */
    private static float getTextHeight(Paint paint) {
        
        FontMetrics fm = paint.getFontMetrics();
        
        // ascent is negative above the baseline, so descent minus ascent is the full glyph height;
        // for example, ascent -15 and descent 4 give 19 pixels.
        return fm.descent - fm.ascent;

        
    }
    /**
     * 取出偏移。
     * @param paint
     * @return float
     */
    private static float getBaselineOffset(Paint paint) {
        FontMetrics fm = paint.getFontMetrics();
        // The baseline sits -ascent below the top, plus leading; with leading 0 and ascent -15,
        // the text is drawn at y 15, which keeps it inside the bitmap height from getTextHeight.
        return fm.leading - fm.ascent;

        
    }
    /**
     * 构建带回执标记图片的文本。
     * @param context 上下文
     * @return StringBuilder
     */
    public static SpannableStringBuilder buildReceiptHint(Context context) {
        
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The text size is 16dp converted to pixels for the current screen.
        int fontSize = ToastUtil.dip2px(context, 16.0F);
        String hint = HiApplication.getInstance().getResources().getString(R.string.receipt_msg_in_edittext);
        SpannableString spannable = new SpannableString(hint);
        // 回执span的标识
        spannable.setSpan(new NamedImageSpan(context,
                                             createTextBitmap(hint, fontSize),
                                             hint,
                                             -2147483647L),
                0,
                hint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spannable);
        // On devices whose manufacturer is Xiaomi or OPPO, a zero-width space is added after the
        // image span.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")
                || Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            ssb.append("\u200b");
        }

        return ssb;
    }

    /**
     * 构建一个回执消息。
     * @return 回执消息
     */
    public static synchronized CharSequence getReceiptPrefix(Context context) {

        return ToastUtil.getSpannable(context,
                                        R.string.receipt_msg_prefix);
    }
    
    /**
     * 是否有回执span
     * @param ssb
     */
    public static boolean hasReceiptSpan(SpannableStringBuilder ssb){
        // Any NamedImageSpan counts, whatever its id or name, so any other NamedImageSpan in the
        // text also reads as a receipt.
        NamedImageSpan[] spans = ssb.getSpans(0, ssb.length(), NamedImageSpan.class);
        if (spans != null && spans.length > 0){
            return true;
        }
        return false;
    }
    
    /**
     * 是否被回执span 修饰
     * @param character
     */
    public static boolean isSpannedWithReceipt(CharSequence character){
        if (character == null || !(character instanceof Spanned)){
            return false;
        }

        // Copying into a SpannableStringBuilder keeps the spans of the Spanned source, so
        // hasReceiptSpan can query them.
        return hasReceiptSpan(new SpannableStringBuilder(character));
    }
}
