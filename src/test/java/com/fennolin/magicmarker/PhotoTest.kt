/*
 * Robolectric tests that open sample or file-backed photos in ImageProcessActivity by uuid and
 * check the mask views laid over them in bgLayout. Each test first launches the app; the manager
 * is fetched afterwards so it uses that test's database. open and reprocess let background
 * processing finish by polling with waitFor, and tap and touch feed raw MotionEvents through the
 * activity. The tests cover mask placement and colour, taps that toggle a mask, marker and reverse
 * choices made in the menu dialog and saved to the database, pinch, drag and spring-back of
 * bgConstraint, and the time counter that decides when the ad is logged.
 */
package com.fennolin.magicmarker

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.fennolin.imageprocessingview.controls.ReversedMaskView
import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.magicmarker.activity.ImageProcessActivity
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.model.Settings
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import com.fennolin.magicmarker.utils.MMConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration
import java.util.UUID

/** The photo screen: masks over the marked words, marker and reverse, pan and zoom, time and ad. */
@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    private lateinit var manager: PhoderManager

    @Before
    fun start() {
        // Must run first: the first start creates the Sample folder that sample reads, and
        // freshImageLoader points ImageLoader at this test's database.
        launchApp()
        manager = PhoderManager.getManage(AppApplication.app.sQLHelper)
    }

    private fun sample(name: String): MMPhoder {
        // single() throws unless the root holds exactly one phoder, which after a first start is
        // the Sample folder.
        val folder = manager.getPhoders(MMConst.getRootUUID()).single()
        return manager.getPhoders(folder.uuid).single { it.name == name }
    }

    /** Opens the photo as a tap on its row does, and waits until its masks are laid. */
    private fun open(photo: MMPhoder): ImageProcessActivity {
        // The activity finds its photo from this extra, passed as a string.
        val intent = Intent(AppApplication.app, ImageProcessActivity::class.java).putExtra("PHODER_UUID", photo.uuid.toString())
        val activity = Robolectric.buildActivity(ImageProcessActivity::class.java, intent).setup().get()
        val laid = activity.findViewById<View>(R.id.bgLayout)
        // A height of 0 or more means bgLayout has a real size, since MATCH_PARENT and
        // WRAP_CONTENT are negative. Without this check the test could read the masks before they
        // are laid.
        waitFor { laid.layoutParams.height >= 0 && activity.findViewById<View>(R.id.progress_bar_bg).visibility == View.INVISIBLE }
        return activity
    }

    /** Runs [action] and waits until the photo is processed again: old masks gone, overlay hidden. */
    private fun reprocess(activity: ImageProcessActivity, action: () -> Unit) {
        // The progress overlay may already be INVISIBLE before processing starts. So the wait also
        // needs this extra child to be removed, which shows that bgLayout was cleared and laid
        // again.
        val oldMask = View(activity)
        activity.findViewById<ConstraintLayout>(R.id.bgLayout).addView(oldMask)
        action()
        waitFor { oldMask.parent == null && activity.findViewById<View>(R.id.progress_bar_bg).visibility == View.INVISIBLE }
    }

    private fun masks(activity: ImageProcessActivity): List<View> {
        val layout = activity.findViewById<ConstraintLayout>(R.id.bgLayout)
        // Child 0 is skipped. Only the children after it count as masks.
        return (1 until layout.childCount).map { layout.getChildAt(it) }
    }

    private fun touch(activity: ImageProcessActivity, action: Int, vararg points: Pair<Float, Float>) {
        val now = SystemClock.uptimeMillis()
        // Pointer ids 0, 1, … follow the order of points. touch takes window coordinates.
        val properties = points.indices.map { MotionEvent.PointerProperties().apply { id = it } }.toTypedArray()
        val coords = points.map { (x, y) -> MotionEvent.PointerCoords().apply { this.x = x; this.y = y } }.toTypedArray()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun tap(activity: ImageProcessActivity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val point = (at[0] + view.width / 2f) to (at[1] + view.height / 2f)
        touch(activity, MotionEvent.ACTION_DOWN, point)
        touch(activity, MotionEvent.ACTION_UP, point)
        // A View runs its click from a message it posts on ACTION_UP. Idling the main looper runs
        // that click before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSamplePhotoGetsOneMaskPerMarkInTheMaskColourAndATapTogglesIt() {
        // This is set before open because the colour asserted below is expected to come from this
        // setting.
        Settings(AppApplication.app).maskColor = Settings.MaskColor.BLUE
        val activity = open(sample("brushes.png"))

        val shown = (activity.findViewById<ImageView>(R.id.image_result).drawable as BitmapDrawable).bitmap
        // (100, 45) lies inside the first mark's box (60, 36)-(200, 56), so the bitmap still shows
        // the mark there. The mask is a separate view.
        assertEquals(Color.rgb(250, 230, 50), shown.getPixel(100, 45))
        val masks = masks(activity)
        assertEquals(3, masks.size)
        // brushes.png is 480 px wide, shown 320 px wide: its first mark (60, 36)-(200, 56) is drawn at 2/3
        assertEquals(40f, masks[0].translationX)
        assertEquals(24f, masks[0].translationY)
        // (200 − 60) × 2/3 is 93.3. The expected 94 is the next whole pixel up, not the truncated
        // 93.
        assertEquals(94, masks[0].layoutParams.width)
        assertEquals(activity.getColor(R.color.colorBlue), (masks[0].background as ColorDrawable).color)

        tap(activity, masks[0])
        // The first tap hides the mask with alpha 0, and the second tap brings it back to 1.
        assertEquals(0f, masks[0].alpha)
        tap(activity, masks[0])
        assertEquals(1f, masks[0].alpha)
    }

    @Test
    fun aPhotoFromAFileIsMasked() {
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            // The result is a white 300×200 page with one red box 100 px wide and 20 px tall at
            // (20, 30).
            drawRect(20f, 30f, 120f, 50f, Paint().apply { color = Color.rgb(230, 60, 60) })
        }
        val file = File(AppApplication.app.filesDir, "page.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The red marker is chosen so the drawn box is found. The uri is the file's own path.
        val photo = MMPhoder("page.png", UUID.randomUUID(), true, "", file.path, markers = arrayListOf(MarkerStyle.RED))
        manager.addPhoder(photo, MMConst.getRootUUID())

        val masks = masks(open(photo))

        assertEquals(1, masks.size)
        // 300 px wide, shown 320 px wide: the 100 px mark grows with it
        assertEquals(107, masks[0].layoutParams.width)
    }

    /** Opens the photo's menu sheet and ticks one of its boxes. */
    private fun choose(activity: ImageProcessActivity, box: Int) {
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        // The menu opens a dialog. Its box is clicked as a tap would, and the reprocessing follows
        // from that.
        ShadowDialog.getLatestDialog().findViewById<CheckBox>(box).performClick()
    }

    @Test
    fun anotherMarkerOrReverseReprocessesThePhotoAndIsStored() {
        val photo = sample("brushes.png")
        val activity = open(photo)

        reprocess(activity) { choose(activity, R.id.detector_red) }
        assertEquals(0, masks(activity).size)
        // The stored list is just RED, so ticking a marker box replaces the chosen marker rather
        // than adding to it.
        assertEquals(listOf(MarkerStyle.RED), manager.getPhoder(photo.uuid.toString())!!.markers)

        reprocess(activity) { choose(activity, R.id.detector_yellow) }
        reprocess(activity) { choose(activity, R.id.setting_reversed) }
        // When reversed, the per-mark masks give way to one ReversedMaskView.
        assertTrue(masks(activity).single() is ReversedMaskView)

        val stored = manager.getPhoder(photo.uuid.toString())!!
        assertEquals(listOf(MarkerStyle.YELLOW), stored.markers)
        assertTrue(stored.isReversed)
        // Reopening from the stored row shows the reversal was saved to the database, not only
        // kept in the activity.
        assertTrue(masks(open(stored)).single() is ReversedMaskView)
    }

    @Test
    fun aPinchZoomsADragPansAndReleaseSpringsBackInside() {
        val activity = open(sample("brushes.png"))
        val frame = activity.findViewById<View>(R.id.bgConstraint)

        touch(activity, MotionEvent.ACTION_DOWN, 40f to 200f)
        // ACTION_POINTER_DOWN with index 1 in the pointer-index bits says the second finger went
        // down. Finger 0 stays down at x 40.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40f to 200f, 240f to 200f)
        // The second finger spreads from x 250 to 340 in 10 px steps while the first finger holds
        // still.
        for (x in 250..340 step 10) touch(activity, MotionEvent.ACTION_MOVE, 40f to 200f, x.toFloat() to 200f)
        touch(activity, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40f to 200f, 340f to 200f)
        touch(activity, MotionEvent.ACTION_UP, 40f to 200f)
        assertTrue(frame.scaleX > 1.5f)

        // dragged 250 px right, past half of the width the zoom added, it comes back to that half
        touch(activity, MotionEvent.ACTION_DOWN, 20f to 200f)
        touch(activity, MotionEvent.ACTION_MOVE, 270f to 200f)
        // While the finger is down, translationX follows the drag exactly: 270 − 20 = 250.
        assertEquals(250f, frame.translationX)
        touch(activity, MotionEvent.ACTION_UP, 270f to 200f)
        // One second of looper time lets the spring-back animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The bound is half the width the zoom added. For example, a 320 px frame at scale 1.6
        // gives (512 − 320)/2 = 96. The tolerance is half a pixel.
        assertEquals((frame.scaleX * frame.width - frame.width) / 2, frame.translationX, 0.5f)
    }

    @Test
    fun aDragWithoutZoomSnapsBack() {
        val activity = open(sample("brushes.png"))
        val frame = activity.findViewById<View>(R.id.bgConstraint)
        touch(activity, MotionEvent.ACTION_DOWN, 20f to 200f)
        touch(activity, MotionEvent.ACTION_MOVE, 120f to 250f)
        touch(activity, MotionEvent.ACTION_UP, 120f to 250f)
        // This is checked without idling the looper, unlike the zoomed case, so an unzoomed frame
        // is expected back at 0, 0 on release.
        assertEquals(0f, frame.x)
        assertEquals(0f, frame.y)
    }

    /**
     * Leaving goes through the up arrow of the toolbarLight toolbar.
     */
    private fun leave(activity: ImageProcessActivity) = pressUp(activity.findViewById(R.id.toolbarLight))

    @Test
    fun timeOnThePhotoAddsUpAndPastAMinuteTheAdShows() {
        val settings = Settings(AppApplication.app)
        var activity = open(sample("brushes.png"))
        // The sleep ensures at least 20 ms are counted, and 198 allows 20 up to 59 999 ms.
        Thread.sleep(20)
        leave(activity)
        assertTrue(activity.isFinishing)
        assertTrue(settings.accumulatedTime in 20 until 60000)
        assertTrue(ShadowLog.getLogsForTag("Ads").none { it.msg.startsWith("interstitial ad shown") })

        // One full minute (60 000 ms) is already stored, so this visit goes over the limit. The ad
        // is then logged and the counter goes back to 0.
        settings.accumulatedTime = 60000
        activity = open(sample("brushes.png"))
        leave(activity)
        assertEquals(0, settings.accumulatedTime)
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg.startsWith("interstitial ad shown") })
    }
}
