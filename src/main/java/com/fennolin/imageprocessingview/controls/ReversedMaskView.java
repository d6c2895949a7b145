/*
 * Covers the whole view in maskColor and cuts transparent rectangular holes where the given
 * rectangles lie, so content beneath shows only through them.
 */
package com.fennolin.imageprocessingview.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ReversedMaskView extends View {

    private RectF[] rectangles;
    private int maskColor;
    private int radius;

    public ReversedMaskView(Context context, AttributeSet attributeSet, int maskColor) {
        super(context, attributeSet);
        this.maskColor = maskColor;
        // The software layer keeps drawing in the view's own bitmap, so the CLEAR mode in onDraw
        // erases to transparent pixels there.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setRectangles(RectF[] rectangles) {
        this.rectangles = rectangles;
        postInvalidate();
    }

    public void setMaskColor(int maskColor) {
        // No redraw is requested, so the new colour appears at the next invalidate, for example
        // after setRectangles.
        this.maskColor = maskColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no rectangles set the view draws nothing and stays fully transparent.
        if (rectangles == null)
            return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG );

        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);

        // Punch transparent holes into the mask for each rectangle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Zero corner radii give square corners; an empty array leaves the mask unbroken.
        for (RectF rect : rectangles)
            canvas.drawRoundRect(rect, 0, 0, paint);
    }
}
