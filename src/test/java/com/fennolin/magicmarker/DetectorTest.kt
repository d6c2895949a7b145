/*
 * Checks the native OpenCVBaseDetector on synthetic pages. Each page is a white 400x300
 * three-channel image with filled rectangles in chosen colours. The page is run through
 * processImage, and the found boxes are read back from a MatOfRect. Colours are written in BGR
 * order, so red is (60, 60, 230).
 */
package com.fennolin.magicmarker

import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.imageprocessingview.detector.OpenCVBaseDetector
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfRect
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc
import org.robolectric.RobolectricTestRunner

/** The native detector's rules, on images drawn here in OpenCV's BGR order. */
@RunWith(RobolectricTestRunner::class)
class DetectorTest {
    private val green = Scalar(100.0, 220.0, 80.0)
    private val red = Scalar(60.0, 60.0, 230.0)
    private val yellow = Scalar(50.0, 230.0, 250.0)
    private val blue = Scalar(240.0, 120.0, 60.0)
    /**
     * A mid grey standing for printed text lines, which every colour marker must ignore.
     */
    private val text = Scalar(90.0, 90.0, 90.0)

    @Before
    fun loadLibrary() {
        // the photo screen's class loads the native library
        Class.forName("com.fennolin.imageprocessingview.ImageProcessActivityBase")
    }

    private fun page(vararg marks: Pair<Rect, Scalar>): Mat {
        // Rows, then columns: 300 high and 400 wide, filled white.
        val image = Mat(300, 400, CvType.CV_8UC3, Scalar(255.0, 255.0, 255.0))
        for ((rect, colour) in marks) {
            // Imgproc.rectangle takes inclusive corners, so the far corner is x + width - 1, and
            // thickness -1 fills the shape, making the drawn area equal the Rect exactly.
            Imgproc.rectangle(image, Point(rect.x.toDouble(), rect.y.toDouble()),
                Point((rect.x + rect.width - 1).toDouble(), (rect.y + rect.height - 1).toDouble()), colour, -1)
        }
        return image
    }

    private fun detect(style: MarkerStyle, image: Mat): List<Rect> {
        val boxes = MatOfRect()
        val detector = OpenCVBaseDetector(style)
        detector.processImage(image, boxes)
        // Frees the detector's native memory after the boxes were already written into the
        // MatOfRect.
        detector.release()
        return boxes.toList()
    }

    @Test
    fun eachMarkerFindsItsOwnMarksWhereTheyAre() {
        val marks = mapOf(MarkerStyle.GREEN to Rect(20, 20, 80, 16), MarkerStyle.RED to Rect(200, 20, 60, 16),
            MarkerStyle.YELLOW to Rect(20, 120, 120, 16), MarkerStyle.BLUE to Rect(250, 200, 90, 20))
        val colours = mapOf(MarkerStyle.GREEN to green, MarkerStyle.RED to red, MarkerStyle.YELLOW to yellow, MarkerStyle.BLUE to blue)
        for ((style, rect) in marks) {
            // Every page holds all four coloured marks plus a text bar, so each style must pick
            // out its own mark and ignore the other three.
            val image = page(*marks.map { (s, r) -> r to colours[s]!! }.toTypedArray(), Rect(10, 60, 380, 10) to text)
            assertEquals(style.name, listOf(rect), detect(style, image))
        }
    }

    @Test
    fun nearbyMarksJoinAndSpecksAreDropped() {
        val image = page(Rect(20, 20, 50, 14) to green, Rect(76, 22, 40, 12) to green,
            Rect(250, 20, 40, 14) to green, Rect(150, 150, 3, 3) to green)
        // The first two green marks are 6 pixels apart (70 to 76) and merge into one box from x 20
        // to 116, width 96; the 3x3 speck is dropped, and the far mark stays separate.
        assertEquals(listOf(Rect(20, 20, 96, 14), Rect(250, 20, 40, 14)), detect(MarkerStyle.GREEN, image))
    }

    @Test
    fun anUnderlineBoxesItselfAndTheTextLineAboveIt() {
        val image = page(Rect(20, 40, 300, 12) to text, Rect(40, 56, 200, 3) to Scalar(40.0, 40.0, 40.0),
            Rect(20, 120, 300, 12) to text)
        // The box spans the line's x range (40, width 200) and runs from the text row at y 40 down
        // to the line's end at 59, height 19; the lower text row has no line under it and gives
        // nothing.
        assertEquals(listOf(Rect(40, 40, 200, 19)), detect(MarkerStyle.UNDERLINE, image))
    }

    @Test
    fun aPageWithoutMarksGivesNoBoxes() {
        for (style in MarkerStyle.values()) {
            assertEquals(style.name, emptyList<Rect>(), detect(style, page(Rect(20, 40, 300, 12) to text)))
        }
    }

    @Test
    fun theImageComesBackInRgba() {
        val image = page(Rect(0, 0, 10, 10) to blue)
        detect(MarkerStyle.BLUE, image)
        assertEquals(CvType.CV_8UC4, image.type())
        // The input Mat is converted in place to RGBA: BGR (240,120,60) comes back as (60,120,240)
        // with alpha 255.
        assertEquals(listOf(60.0, 120.0, 240.0, 255.0), image.get(5, 5).toList())
    }
}
