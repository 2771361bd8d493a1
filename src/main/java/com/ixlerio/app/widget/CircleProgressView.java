/*
 * startSpinning starts a self-repeating draw loop: each onDraw advances the angle and asks for
 * another frame while spinning holds.
 */
package com.ixlerio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A busy indicator: an open ring that turns from startSpinning until stopSpinning.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;
    private boolean spinning;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF3F51B5);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        // Does not redraw; the frame already scheduled draws once more and then stops asking,
        // leaving the ring at its last angle.
        spinning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring's outer edge stays inside the view: at density 2
        // the stroke is 8 px and the inset is 4 px.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A 270 degree sweep leaves a quarter of the ring open; the start advances 8 degrees per
        // frame and wraps at 360.
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (spinning) {
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
