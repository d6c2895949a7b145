/*
 * Checks two view helpers on their own. The first is the grayscale Glide transformation, applied
 * to a solid reddish bitmap. The second is the RoundedCornerLayout that wraps a list row's
 * thumbnail. Both are rendered to bitmaps and read pixel by pixel.
 */
package com.fennolin.magicmarker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.esafirm.imagepicker.custom.GrayscaleTransformation
import com.fennolin.magicmarker.customview.RoundedCornerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The two pieces that the app holds for later: a grey Glide transformation and rounded corners. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun grayscaleTurnsAColouredBitmapGreyAtItsOwnSize() {
        val coloured = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }
        // Glide's BitmapPoolAdapter keeps no bitmaps, so the transformation must allocate its own
        // output.
        val pool = BitmapPoolAdapter()
        // The requested 10x10 size is not applied: the output keeps the source's 30x20.
        val grey = GrayscaleTransformation().transform(context, BitmapResource.obtain(coloured, pool)!!, 10, 10).get()

        assertEquals(30, grey.width)
        assertEquals(20, grey.height)
        val pixel = grey.getPixel(15, 10)
        assertEquals(Color.red(pixel), Color.green(pixel))
        assertEquals(Color.green(pixel), Color.blue(pixel))
        // Equal channels make the pixel grey, and a value strictly between the source's 40 and 200
        // shows a mix rather than one channel copied.
        assertTrue(Color.red(pixel) in 41..199)
    }

    @Test
    fun theListRowsThumbnailIsDrawnWithRoundCorners() {
        val row = LayoutInflater.from(context).inflate(R.layout.phoder_item, null)
        val icon = row.findViewById<ImageView>(R.id.phoder_icon)
        icon.setBackgroundColor(Color.BLUE)
        val frame = icon.parent as RoundedCornerLayout
        // Measured and laid out at exactly 48x48 by hand, since the row is never attached to a
        // window.
        frame.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY))
        frame.layout(0, 0, 48, 48)
        val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        frame.draw(Canvas(bitmap))

        // Corner pixels are clipped to transparent, while the top edge's midpoint and the centre
        // keep the blue background.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
        assertEquals(0, Color.alpha(bitmap.getPixel(47, 47)))
        assertEquals(Color.BLUE, bitmap.getPixel(24, 0))
        assertEquals(Color.BLUE, bitmap.getPixel(24, 24))
    }
}
