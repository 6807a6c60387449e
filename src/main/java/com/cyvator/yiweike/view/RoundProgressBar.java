/*
 * Circular progress view. Each redraw strokes a grey ring, overlays a blue arc sweeping
 * progress/max of a full turn, and writes the rounded-down percentage in the centre. setMax only
 * stores its value until the next draw.
 */
package com.cyvator.yiweike.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上用蓝色圆弧表示进度，中间显示百分比。
 */
public class RoundProgressBar extends View {
    // 圆环颜色
    private static final int RING_COLOR = Color.parseColor("#dddddd");
    // 进度圆弧颜色
    private static final int PROGRESS_COLOR = Color.parseColor("#1e90ff");

    private Paint paint;
    private RectF oval = new RectF();
    // 最大进度
    private int max = 100;
    // 当前进度
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        // The ring is a twelfth of the width, but at least 4 px. The radius is pulled in by half
        // of that so the stroke stays inside the view. For example, width 120 gives stroke 10 and
        // radius 55.
        float ringWidth = Math.max(4f, getWidth() / 12f);
        float radius = centre - ringWidth / 2;

        // 圆环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(RING_COLOR);
        canvas.drawCircle(centre, centre, radius, paint);

        // 进度圆弧，从正上方顺时针
        paint.setColor(PROGRESS_COLOR);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        // The sweep starts at -90 degrees (12 o'clock). Progress 25 of 100 sweeps 90 degrees
        // clockwise.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

        // 百分比文字
        int percent = (int) (100f * progress / max);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getWidth() / 5f);
        String text = percent + "%";
        float textWidth = paint.measureText(text);
        // The text is centred by its measured width and lowered by a third of its size to sit near
        // the middle.
        canvas.drawText(text, centre - textWidth / 2, centre + paint.getTextSize() / 3, paint);
    }

    /**
     * 设置最大进度
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
