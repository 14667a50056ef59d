/*
 * Draws text mixed with inline ImageSpan pictures on its own canvas, wrapping them greedily and
 * shrinking the view to the widest wrapped line. setMText splits the text into single-code-point
 * strings and image spans and requests layout. onMeasure then calls layoutHeight, which either
 * restores a layout from a static soft-reference cache shared by all instances or wraps the parts
 * into Line rows and caches the result. onDraw paints those rows with a paint whose text size is
 * only refreshed in onMeasure, so drawing relies on a measure pass having run first.
 * setUseDefault(true) hands measuring and drawing back to the plain TextView.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支持文字自动适应布局宽度（支持图文混排）。
 * <ul>
 * <li>想使文字自适应宽度，宽度值需设置为WRAP_CONTENT，或者是不能超出父控件宽度</li>
 * <li>需要能根据文字自动设置文本布局高度（ellipsize和maxLine属性将无效），高度属性需设置为WRAP_CONTENT</li>
 * </ul>
 */
public class JustifyTextView extends TextView {
    /**
     * Paint for all custom drawing; onMeasure copies getTextSize() and textColor into it on each
     * pass.
     */
    private final Paint paint = new Paint();
    private final Context context;
    /**
     * Width cap from setMaxWidth; onMeasure applies it only when positive, so 0 means no cap.
     */
    private int maxWidth;
    /**
     * Floor for the measured height; starts at 30dp, e.g. 60px at density 2.0, and is replaced by
     * setMinHeight.
     */
    private int minHeight;
    private int textColor = Color.BLACK;
    private final int lineLimit = 2;

    // 为了正确对其单行文本，需要引入一个行间距
    private final float lineSpacing;
    /**
     * -1 when the last layout had two or more lines; otherwise the single line's used width plus
     * left and right padding, which onMeasure uses as the view width and onDraw uses as the signal
     * to center vertically.
     */
    private int singleLineWidth = -1;
    /**
     * Widest line closed by a wrap, in content pixels; layoutHeight raises it and findCachedHeight
     * restores it from a cache entry.
     */
    private float maxLineWidth = -1;
    /**
     * Flat sequence of String and ImageSpan items built by setMText, in text order.
     */
    private final ArrayList<Object> textParts = new ArrayList<Object>();
    private ArrayList<Line> lines;
    /**
     * Last value given to setMText; its plain string is the cache key, so span information is not
     * part of the key.
     */
    private CharSequence text;
    /**
     * When true, onMeasure and onDraw defer to TextView; setMText sets it back to false.
     */
    private boolean useDefault = false;
    private final DisplayMetrics displayMetrics;

    /**
     * Both constructors set the same defaults; text starts non-null so layoutHeight can call
     * toString on it before setMText runs.
     */
    public JustifyTextView(Context context) {
        super(context);
        this.context = context;
        lines = new ArrayList<Line>();
        paint.setAntiAlias(true);
        // Gap added above, between and below lines; e.g. 2dp at density 1.5 is (int)(3.0 + 0.5) =
        // 3px.
        lineSpacing = dip2px(context, 2);
        text = "";

        minHeight = dip2px(context, 30);

        displayMetrics = new DisplayMetrics();
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        lines = new ArrayList<Line>();
        paint.setAntiAlias(true);
        lineSpacing = dip2px(context, 2);
        text = "";

        minHeight = dip2px(context, 30);

        displayMetrics = new DisplayMetrics();
    }

    /**
     * Layouts shared by every instance, keyed by text string; the garbage collector may clear a
     * soft reference under memory pressure, which findCachedHeight treats as a miss.
     */
    private static final HashMap<String, SoftReference<CacheEntry>> entryCache = new HashMap<>();
    private static int cacheSequence = 0;

    /**
     * Returns -1 on a miss, otherwise restores maxLineWidth, lines and singleLineWidth from the
     * entry and returns its stored height. An entry counts only if its reference still holds it,
     * its text size equals getTextSize() and its stored width equals the width argument.
     */
    private int findCachedHeight(String text, int width) {
        boolean needsCachedBitmap = false;
        SoftReference<CacheEntry> bitmapRef = entryCache.get(text);
        CacheEntry entry = null;
        if (bitmapRef != null) {
            entry = bitmapRef.get();
            if (entry == null) {
                needsCachedBitmap = true;
            }
        } else {
            needsCachedBitmap = true;
        }
        if (entry != null && entry.textSize != getTextSize()) {
            needsCachedBitmap = true;
            entry = null;
        }
        if (entry != null && (width != entry.width)) {
            needsCachedBitmap = true;
            entry = null;
        }
        if (needsCachedBitmap) {
            return -1;
        } else {
            maxLineWidth = entry.maxLineWidth;
            // ArrayList.clone is shallow: the view gets its own list, but the Line objects remain
            // shared with the cache entry.
            lines = (ArrayList<Line>) entry.lines.clone();
            singleLineWidth = entry.singleWidth;
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i);
            }
            return entry.totalHeight;
        }
    }

    /**
     * Stores the current layout under the text string, replacing any older entry for that string;
     * layoutHeight passes its padding-reduced content width as the first parameter, which becomes
     * the entry's width.
     */
    private void cacheLayout(int maxLineWidth, int totalHeight) {
        CacheEntry en = new CacheEntry();
        // A separate list, so the later lines.clear() in layoutHeight does not empty the cached
        // copy.
        en.lines = (ArrayList<Line>) lines.clone();
        en.textSize = getTextSize();
        en.maxLineWidth = this.maxLineWidth;
        en.singleWidth = singleLineWidth;
        en.totalHeight = totalHeight;
        en.width = maxLineWidth;
        en.sequence = ++cacheSequence;
        for (int i = 0; i < this.lines.size(); i++) {
            Line line = lines.get(i);
        }
        SoftReference<CacheEntry> bitmapRef = new SoftReference<>(en);
        entryCache.put(text.toString(), bitmapRef);
    }

    /**
     * 根据手机分辨率从dp转成px
     */
    private static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to nearest, e.g. 30dp at density 1.5 gives 45.5 and
        // then 45px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Wraps textParts into lines that fit width minus horizontal padding and returns the content
     * height in pixels.
     */
    private int layoutHeight(int width) {
        int height = findCachedHeight(text.toString(), width);
        // Only a positive value is accepted, so both a miss (-1) and a cached height of 0 fall
        // through to a fresh layout.
        if (height > 0) {
            return height;
        }

        float textSize = getTextSize();
        // Height of the current line: starts at the text size and grows with any taller image
        // placed on it.
        float defaultHeight = textSize;
        // Running total height, starting with the top gap of one lineSpacing.
        float ls = lineSpacing;
        final int LEFT_PADDING = getCompoundPaddingLeft();
        final int RIGHT_PADDING = getCompoundPaddingRight();
        width -= LEFT_PADDING + RIGHT_PADDING;

        float used = 0; // 已使用宽度
        float lineHeight = defaultHeight;
        singleLineWidth = -1;
        lines.clear();
        Line curLine = new Line();
        for (int i = 0, n = textParts.size(); i < n; i++) {
            Object part = textParts.get(i);
            float partWidth = 0;
            if (part instanceof String) {
                partWidth = paint.measureText((String) part);
                lineHeight = textSize; // 普通文字高度为字体大小
            } else if (part instanceof ImageSpan) {
                Drawable dr = ((ImageSpan) part).getDrawable();
                Rect rect = dr.getBounds();
                partWidth = rect.right - rect.left;
                lineHeight = rect.bottom - rect.top; // 图片高度为自身高度值
                if (lineHeight > defaultHeight) {
                    defaultHeight = lineHeight; // 如果遇到大图，将其高度设为默认值。使整个布局大小自动调整为大图
                }
            }

            // When the part does not fit the remaining space, the line is closed and the part
            // starts a new one. Example with content width 100 and three 40px characters: 40 and
            // 80 fit, the third sees only 20 left, so line one holds 80px and line two starts at
            // 40.
            if (width - used < partWidth) { // 可用宽度不能容纳下当前元素
                lines.add(curLine);
                // 记录最大的行宽，以此行宽来为本布局设置显示宽度。让布局尽可能紧凑
                if (used > maxLineWidth) {
                    maxLineWidth = used;
                }

                used = 0;
                ls += curLine.height + lineSpacing;
                curLine = new Line(); // 开启新行
                // The new line's height starts from the part that caused the wrap: text size for
                // text, own height for an image.
                defaultHeight = lineHeight;
            }

            used += partWidth;

            // 仅当多个文本元素在同一行时才合并处理。减少文本片段数量。提高绘制速度
            if ((part instanceof String) && curLine.parts.size() > 0 && (curLine.parts.get(curLine.parts.size() - 1) instanceof String)) {
                int size = curLine.parts.size();
                StringBuilder sb = new StringBuilder();
                sb.append(curLine.parts.get(size - 1)).append(part);
                String text = sb.toString();
                // The merged width adds the stored, already int-truncated width to the new float
                // width, then truncates again.
                partWidth += curLine.partWidths.get(size - 1);
                curLine.parts.set(size - 1, text);
                curLine.partWidths.set(size - 1, (int) partWidth);
                // Rewritten on every add, so the line ends with the tallest height reached on it.
                curLine.height = (int) defaultHeight;
            } else {
                curLine.parts.add(part);
                curLine.partWidths.add((int) partWidth);
                curLine.height = (int) defaultHeight;
            }
        }

        if (curLine.parts.size() > 0) { // 将最后一行补进去
            lines.add(curLine);
            ls += lineSpacing + defaultHeight; // 这里要将行高补上
        }

        // Zero or one line, empty text included, counts as single-line: height becomes line height
        // plus two gaps (text size 30 with 4px gaps gives 38). Two text lines through the general
        // path give 4 + (30 + 4) + (4 + 30) = 72.
        if (lines.size() <= 1) {
            singleLineWidth = (int) used + LEFT_PADDING + RIGHT_PADDING;
            ls = defaultHeight + lineSpacing + lineSpacing;
        }

        cacheLayout(width, (int) ls);

        return (int) ls;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (useDefault) {
            super.onDraw(canvas);
            return;
        }

        float top = 0;
        final int LEFT_PADDING = getCompoundPaddingLeft();
        final int TOP_PADDING = getCompoundPaddingTop();
        // The first line's box starts one gap below the top padding, matching the first
        // lineSpacing counted by layoutHeight.
        top += TOP_PADDING + lineSpacing;

        // A single line is centered in the measured height instead and the top padding is ignored,
        // e.g. height 60 and line height 30 give top 15.
        if (singleLineWidth != -1) {
            int h = getMeasuredHeight();
            int halfH = h / 2;
            int lineHalfH = lines.size() > 0 ? lines.get(0).height / 2 : 0;
            top = halfH - lineHalfH;
        }

        Line line;

        for (int i = 0, n = lines.size(); i < n; i++) {
            float left = LEFT_PADDING;
            line = lines.get(i);
            for (int k = 0, size = line.parts.size(); k < size; k++) {
                Object part = line.parts.get(k);
                int pw = line.partWidths.get(k);
                if (part instanceof String) {
                    String text = (String) part;
                    // The baseline sits on the bottom edge of the line box, so descenders reach
                    // into the gap below.
                    canvas.drawText(text, left, top + line.height, paint);
                    left += pw;
                } else if (part instanceof ImageSpan) {
                    ImageSpan imageSpan = (ImageSpan) part;
                    Drawable drawable = imageSpan.getDrawable();
                    // Stretches the image to the full line height; this overwrites the drawable's
                    // bounds, which layoutHeight reads to size the same image on a later uncached
                    // layout.
                    drawable.setBounds((int) left, (int) top, (int) (left + pw), (int) (top + line.height));
                    drawable.draw(canvas);
                    left += pw;
                }
            }
            top += line.height + lineSpacing;
        }
    }

    /**
     * 计算布局大小，以防元素重叠。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (useDefault) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSize;
        int heightSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                widthSize = width;
                break;
            // With no width limit the screen width is used, which casts context to Activity; a
            // view built with any other context throws ClassCastException here.
            case MeasureSpec.UNSPECIFIED:
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                widthSize = displayMetrics.widthPixels;
                break;
            default:
                widthSize = 0;
                break;
        }

        if (maxWidth > 0) {
            widthSize = Math.min(widthSize, maxWidth);
        }

        // Must precede layoutHeight, because measureText uses the paint's current size.
        paint.setTextSize(getTextSize());
        paint.setColor(textColor);

        int contentHeight = layoutHeight(widthSize);

        // Shrinks to the widest wrapped line plus padding, never wider than the available width.
        width = Math.min(widthSize, getCompoundPaddingLeft() + (int) maxLineWidth + getCompoundPaddingRight());

        if (singleLineWidth > -1) {
            width = singleLineWidth;
        }

        // Only EXACTLY keeps the parent's height; AT_MOST and UNSPECIFIED take the content height,
        // even beyond an AT_MOST limit.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                heightSize = contentHeight;
                break;
            case MeasureSpec.EXACTLY:
                heightSize = height;
                break;
            default:
                heightSize = 0;
                break;
        }

        // Vertical padding is added in every mode and the result never drops below minHeight.
        height = Math.max(heightSize + getCompoundPaddingTop() + getCompoundPaddingBottom(), minHeight);

        setMeasuredDimension(width, height);
    }

    /**
     * Rebuilds textParts and requests layout; image spans are kept only when text is a
     * SpannableString. Example: "ab", an image spanning offsets 2 to 3, then "c" yield "a", "b",
     * the span, "c".
     */
    public void setMText(CharSequence text) {
        this.text = text;
        textParts.clear();

        ArrayList<SpanInfo> infos = new ArrayList<>();
        useDefault = false;

        if (text instanceof SpannableString) {
            SpannableString ss = (SpannableString) text;
            ImageSpan[] spans = ss.getSpans(0, ss.length(), ImageSpan.class);
            // Spans are handled in the order getSpans returns them; one whose start is already
            // behind the cursor is emitted at once.
            for (ImageSpan span : spans) {
                int start = ss.getSpanStart(span);
                int end = ss.getSpanEnd(span);
                SpanInfo spanInfo = new SpanInfo();
                spanInfo.span = span;
                spanInfo.start = start;
                spanInfo.end = end;
                infos.add(spanInfo);
            }
        }

        String str = text.toString();
        int j = 0;
        for (int i = 0; i < text.length(); ) { // 将文本和表情图片拆分成独立的元素进行处理
            if (j < infos.size()) {
                SpanInfo span = infos.get(j);
                if (i < span.start) {
                    // Characters before the next span become one part per code point; one above
                    // U+FFFF takes two chars, so the index advances by 2.
                    Integer codePoint = str.codePointAt(i);
                    if (Character.isSupplementaryCodePoint(codePoint)) {
                        i += 2;
                    } else {
                        i++;
                    }
                    textParts.add(new String(Character.toChars(codePoint)));
                    continue;
                }

                // The whole span becomes one part and the characters it covers are skipped.
                if (i >= span.start) {
                    textParts.add(span.span);
                    i = span.end;
                    j++;
                    continue;
                }
            } else {
                Integer codePoint = str.codePointAt(i);
                if (Character.isSupplementaryCodePoint(codePoint)) {
                    i += 2;
                } else {
                    i++;
                }
                textParts.add(new String(Character.toChars(codePoint)));
            }
        }
        requestLayout();
    }

    /**
     * One laid-out row: parts and partWidths are parallel lists read at the same index, and height
     * is the row's box height in pixels.
     */
    class Line {
        final ArrayList<Object> parts = new ArrayList<>();
        final ArrayList<Integer> partWidths = new ArrayList<>();
        int height;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("height:" + height + "   ");
            for (int i = 0; i < parts.size(); i++) {
                sb.append(parts.get(i)).append(":").append(partWidths.get(i));
            }
            return sb.toString();
        }
    }

    /**
     * Char offsets of an image span, from getSpanStart and getSpanEnd.
     */
    class SpanInfo {
        ImageSpan span;
        int start;
        int end;
    }

    @Override
    public void setMaxWidth(int maxpixels) {
        super.setMaxWidth(maxpixels);
        this.maxWidth = maxpixels;
    }

    @Override
    public void setMinHeight(int minpixels) {
        super.setMinHeight(minpixels);
        this.minHeight = minpixels;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        this.textColor = color;
        paint.setColor(color);
    }

    class CacheEntry {
        ArrayList<Line> lines;
        float textSize;
        float maxLineWidth;
        int totalHeight;
        int width;
        int sequence;
        int singleWidth;
    }

    /**
     * true copies the stored text and color into TextView so its own drawing shows the same
     * content; false only flips the flag until the next measure and draw.
     */
    public void setUseDefault(boolean b) {
        this.useDefault = b;
        if (b) {
            setText(text);
            setTextColor(textColor);
        }
    }

}
