/*
 * Draws the image clipped to a rounded rectangle, then paints a short white label near the bottom.
 * Setters only store the label text and the size flag and then invalidate; onDraw works out the
 * corner radius and text size from the current size on each draw. Extensions become labels through
 * toLabel, folders clear the label, and setFileIcon tints the icon while keeping its label.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.hi.file.bos.FILE_TYPE;

import java.util.Locale;

/**
 * A file or attachment icon with rounded corners and, over its lower part, a short label: the
 * file's extension in capitals ("PDF", "DOCX"), or any text given. The flag on each setter picks
 * the large label used on detail screens over the small one of lists. Folders get no label.
 */
public class IconRoundImageView extends ImageView {

    /** Longest label shown; longer extensions are cut. */
    private static final int MAX_LABEL = 4;

    /**
     * White, centred, fake-bold text; its size is set on each draw.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private String label;
    /**
     * When true, the text size is 22% of the height instead of 18%.
     */
    private boolean large;

    public IconRoundImageView(Context context) {
        this(context, null);
    }

    public IconRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /** Shows the text as it is. */
    public void setIconText(String text, boolean large) {
        setLabel(text, large);
    }

    /** Shows the extension, unless the type is a folder. */
    public void setFileType(FILE_TYPE type, String extension, boolean large) {
        if (type == FILE_TYPE.FOLDER) {
            setLabel(null, large);
        } else {
            showExtension(extension, large);
        }
    }

    /** Tints the icon with the given colour; a folder gets no label, other types keep theirs. */
    public void setFileIcon(FILE_TYPE type, int tint, boolean large) {
        setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
        // The stored label is passed back in, so only the size flag and the tint change, unless
        // the type is a folder.
        setLabel(type == FILE_TYPE.FOLDER ? null : label, large);
    }

    /** The same as setFileType, for a type given by its code. */
    public void setFileInfo(int fileTypeCode, String extension, boolean large) {
        setFileType(FILE_TYPE.parse(fileTypeCode), extension, large);
    }

    public void setFileType(String extension, boolean large) {
        showExtension(extension, large);
    }

    public void showFileTag(String extension, boolean large) {
        showExtension(extension, large);
    }

    public void showExtension(String extension, boolean large) {
        setLabel(toLabel(extension), large);
    }

    public String getLabel() {
        return label;
    }

    /** "pdf" and ".pdf" give "PDF"; "numbers" gives "NUMB". */
    static String toLabel(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        // Only one leading dot is stripped; "." gives an empty label, which setLabel turns into
        // null, so nothing is drawn.
        String label = extension.startsWith(".") ? extension.substring(1) : extension;
        // Locale.US keeps the case mapping the same on every device locale, e.g. "i" stays "I"
        // under a Turkish locale.
        label = label.toUpperCase(Locale.US);
        return label.length() > MAX_LABEL ? label.substring(0, MAX_LABEL) : label;
    }

    private void setLabel(String text, boolean large) {
        // Empty strings become null, so the single null check in onDraw covers both.
        this.label = TextUtils.isEmpty(text) ? null : text;
        this.large = large;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 96 by 96 view the corners have a radius of 12.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The clip is undone before the label is drawn, so only the image is rounded.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (label != null) {
            textPaint.setTextSize(getHeight() * (large ? 0.22f : 0.18f));
            // For a 96 px tall large icon the text is about 21 px with its baseline at 81.6 px,
            // centred across the width.
            canvas.drawText(label, getWidth() / 2f, getHeight() * 0.85f, textPaint);
        }
    }
}
