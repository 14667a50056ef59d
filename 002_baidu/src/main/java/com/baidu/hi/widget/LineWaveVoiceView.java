/*
 * Animates a row of vertical lines whose heights follow the volume set from outside. startAnim
 * posts the frame runnable, which reposts itself every 50 ms. Each frame moves the heights halfway
 * toward a target shaped by a sine wave and then redraws. onDraw turns the heights into line
 * lengths around the vertical centre. stopAnim and detaching both end the loop by clearing running
 * and removing the pending post, and stopAnim also flattens the lines.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量波形: a row of vertical lines across the middle of the view, whose heights follow the
 * input volume (0 to 100) while the animation runs; stopped, the lines lie flat.
 */
public class LineWaveVoiceView extends View {

    private static final int LINE_COUNT = 20;
    private static final long FRAME_MILLIS = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Current line heights on the same 0 to 100 scale as volume; written only by the frame
     * runnable and stopAnim.
     */
    private final float[] heights = new float[LINE_COUNT];
    private float volume;
    private boolean running;
    private int phase;

    /**
     * Stops without reposting once running is false, so a frame already queued ends the loop
     * itself.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            phase++;
            // Each line moves toward the volume, shaped by its place in a travelling wave.
            for (int i = 0; i < LINE_COUNT; i++) {
                // The wave repeats every 10 lines and ranges from 0 to 1. When i + phase is 0,
                // shape is 0.5; when it is 2.5, shape is 1.
                float shape = (float) (0.5 + 0.5 * Math.sin((i + phase) * Math.PI / 5));
                // Halves the gap to the target on each frame. With volume 80 and shape 1, a line
                // goes 0, 40, 60, 70 and so on toward 80.
                heights[i] = heights[i] * 0.5f + volume * shape * 0.5f;
            }
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public LineWaveVoiceView(Context context) {
        this(context, null);
    }

    public LineWaveVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#2A88FC"));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The input volume, 0 to 100; values outside are held to that range. */
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(100f, volume));
    }

    /**
     * The running guard keeps a second call from posting a second frame loop.
     */
    public void startAnim() {
        if (running) {
            return;
        }
        running = true;
        post(frame);
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(frame);
        // Clears the volume as well, so a later startAnim grows from flat until setVolume is
        // called again.
        volume = 0f;
        for (int i = 0; i < LINE_COUNT; i++) {
            heights[i] = 0f;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float step = width / (float) LINE_COUNT;
        float centerY = height / 2f;
        // The stroke is a third of each line's slot, with a floor of 1 px.
        paint.setStrokeWidth(Math.max(1f, step / 3f));
        for (int i = 0; i < LINE_COUNT; i++) {
            // A silent line keeps a dot's height, so the row stays visible.
            float half = Math.max(1f, heights[i] / 100f * centerY);
            float x = step * i + step / 2f;
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
        }
    }
}
