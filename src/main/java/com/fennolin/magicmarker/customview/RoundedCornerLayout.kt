/*
 * Clips its children to a rounded rectangle by drawing them into an offscreen bitmap and erasing
 * the corners with a cached mask. All constructors funnel into init, which converts the default dp
 * radius to pixels, sets up the CLEAR mask paint and flags the mask for building. draw renders the
 * normal content offscreen and rebuilds the mask when flagged or when the canvas size changes. It
 * then punches the mask out of the offscreen image and copies the result onto the real canvas.
 * updateCornerRadius only marks the mask stale, so a new radius appears on the next draw.
 */
package com.fennolin.magicmarker.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout

class RoundedCornerLayout : FrameLayout {

    private var paint: Paint? = null
    private var cornerRadius: Float = 0.0f
    private var maskPaint: Paint? = null
    /**
     * An ALPHA_8 bitmap that is opaque only in the corner regions outside the rounded rectangle.
     * It stays null until the first draw.
     */
    private var maskBitmap: Bitmap? = null
    private var isUpdateNeeded: Boolean = false

    companion object {
        private var CORNER_RADIUS = 6.0f
    }

    constructor(context: Context) : super(context) {
        this.init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        this.init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val metrics = context.resources.displayMetrics
        // 6dp becomes 12px at a density of 2.0.
        this.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, metrics)
        this.paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // CLEAR erases the destination wherever the mask has alpha.
        this.maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        this.maskPaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        this.isUpdateNeeded = true
        // A ViewGroup skips its own draw by default, so without this the overridden draw and its
        // clipping pass would not run.
        this.setWillNotDraw(false)
    }

    /**
     * The radius is in dp; for example, 8 at a density of 3.0 gives 24px. The new value applies
     * when the view is next drawn.
     */
    fun updateCornerRadius(radius: Float) {
        val metrics = context.resources.displayMetrics
        this.cornerRadius =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, metrics)
        this.isUpdateNeeded = true
    }

    /**
     * A new full-size bitmap is allocated every frame; the mask is rebuilt after init,
     * updateCornerRadius or a size change.
     */
    override fun draw(canvas: Canvas) {
        val offscreenBitmap =
                Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        val offscreenCanvas = Canvas(offscreenBitmap)
        super.draw(offscreenCanvas)
        // While the mask is null, both size comparisons are true (null != Int), so the first draw
        // always builds one.
        if (this.isUpdateNeeded || maskBitmap?.width != canvas.width || maskBitmap?.height != canvas.height) {
            this.isUpdateNeeded = false
            this.maskBitmap = this.createMask(canvas.width, canvas.height)
        }

        offscreenCanvas.drawBitmap(this.maskBitmap!!, 0.0f, 0.0f, this.maskPaint)
        canvas.drawBitmap(offscreenBitmap, 0.0f, 0.0f, this.paint)
    }

    private fun createMask(width: Int, height: Int): Bitmap {
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(mask)
        val paint1 = Paint(Paint.ANTI_ALIAS_FLAG)

        //对cover部分着色
        paint1.color = Color.WHITE
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint1)

        //创建一个Color.TRANSPARENT的圆角矩形
        paint1.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        val roundRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Clearing the rounded rect leaves alpha only at the corners, and that is where maskPaint
        // erases the content.
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint1)
        return mask
    }
}
