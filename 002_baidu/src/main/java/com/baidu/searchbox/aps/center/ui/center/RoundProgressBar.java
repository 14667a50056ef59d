/*
 * Draws a circular progress ring with an optional centered percentage. Progress out of max, which
 * defaults to 100, sets how far the arc sweeps clockwise from the top. The setters for colors,
 * sizes and text visibility only store values; only setProgress requests a redraw, so other
 * changes show on the next draw. Reads and writes of max and progress are synchronized on the
 * view.
 */
package com.baidu.searchbox.aps.center.ui.center;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description:创建带百分比字样的ProgressBar
 *
 */
public class RoundProgressBar extends View {

    /**
     * 画笔对象
     */
    private Paint paint ;

    /**
     * 圆环的颜色
     */
    private int roundColor ;

    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor ;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor ;

    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize ;

    /**
     * 圆环的宽度
     */
    private float roundWidth ;

    /**
     * 最大进度
     */
    private int max ;

    /**
     * 当前进度
     */
    private int progress ;

    /**
     * 是否显示中间的进度
     */
    private boolean textIsDisplayable ;

    /**
     * 进度的风格，实心或者空心
     */
    private int style ;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * style has no setter in this class, so it stays 0 and only the hollow drawing path runs.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);

        paint = new Paint();

        roundColor = Color.RED ;

        roundProgressColor = Color.GREEN ;
        textColor = Color.GREEN ;
        textSize = 15 ;
        roundWidth = 5 ;
        max = 100 ;
        textIsDisplayable = true ;
        style = 0 ;
    }

    public int getCricleColor() {
        return roundColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }


    public int getMax() {
        synchronized (RoundProgressBar.this) {
            return max;
        }
    }


    public int getProgress() {
        synchronized (RoundProgressBar.this) {
            return progress;
        }
    }

    public float getRoundWidth() {
        return roundWidth;
    }


    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the width is used, so the ring is laid out as if the view were square. The radius
        // is pulled in by half the stroke so the ring stays inside. For example, width 60 and
        // roundWidth 5 give centre 30 and radius (int) 27.5 = 27.
        int centre = getWidth() / 2; //获取圆心的x坐标
        int radius = (int) (centre - roundWidth / 2); //圆环的半径
        paint.setColor(roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); //画出圆环

        /**
         * 画进度百分比
         */
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        // For example, progress 37 with max 100 gives 37.
        int percent = (int)(((float)progress / (float)getMax()) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
        float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        // A percent of 0 is never drawn, even when text display is on.
        if(textIsDisplayable && percent != 0 && style == 0){
            // Shifting the baseline down by half the text size roughly centers the digits
            // vertically.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize/2, paint); //画出进度百分比
        }

        /**
         * 画圆弧 ，画圆环的进度
         */

        //设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(roundProgressColor);  //设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

        switch (style) {
            case 0:{ // 空心
                paint.setStyle(Paint.Style.STROKE);
                // An angle of 270 is the top of the circle, and the sweep runs clockwise. Integer
                // math gives 360 * 37 / 100 = 133 degrees for 37%.
                canvas.drawArc(oval, 270, 360 * progress / getMax(), false, paint);  //根据进度画圆弧
                break;
            }
            case 1:{ // 实心
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(progress !=0)
                    canvas.drawArc(oval, 0, 360 * progress / getMax(), true, paint);  //根据进度画圆弧
                break;
            }
        }

    }

    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public void setMax(int max) {
        synchronized (RoundProgressBar.this) {
            if(max < 0){
                throw new IllegalArgumentException("max not less than 0");
            }
            this.max = max;
        }

    }


    /**
     * Values above max are clamped to max; for example, 120 with max 100 stores 100. After
     * clamping, the second check always passes, so every accepted value is stored and triggers a
     * redraw from any thread.
     */
    public void setProgress(int progress) {
        synchronized (RoundProgressBar.this) {
            if(progress < 0){
                throw new IllegalArgumentException("progress not less than 0");
            }
            if(progress > this.max){
                progress = this.max;
            }
            if(progress <= this.max){
                this.progress = progress;
                postInvalidate();
            }

        }

    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

}
