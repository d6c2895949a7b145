/*
 * Drives the add-picture flow under Robolectric. The home list starts a gallery or camera request,
 * and the test answers it. The test then builds the add screen from the intent that the answer
 * started and presses Done. The add screen's result is passed back to the home activity by hand
 * with receiveResult. Each test then checks both the shown list and the PhoderManager database.
 * Pictures are an in-memory PNG, either registered with the content resolver or written where the
 * camera's output URI points.
 */
package com.fennolin.magicmarker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.magicmarker.activity.create.AddPhoderToFolderActivity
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
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** Adding pictures from the gallery or the camera, one with its file name or several renamed at once. */
@RunWith(RobolectricTestRunner::class)
class AddPicturesTest {
    private lateinit var home: Activity
    /**
     * Reads the database behind AppApplication's helper, so assertions see what the screens
     * stored.
     */
    private lateinit var manager: PhoderManager

    @Before
    fun start() {
        home = launchApp()
        manager = PhoderManager.getManage(AppApplication.app.sQLHelper)
    }

    /**
     * Runs main-looper tasks due within the next 100 ms, so posted list updates and layout land
     * before views are read.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun png(): ByteArray {
        val out = ByteArrayOutputStream()
        // A 40x30 bitmap encoded as lossless PNG; the width 40 is checked again after storing,
        // showing the stored file holds the picked image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /** A picture in the gallery: content that Android hands out with no file path. */
    private fun galleryPicture(name: String): Uri {
        val uri = Uri.parse("content://media.example/images/$name")
        shadowOf(home.contentResolver).registerInputStream(uri, ByteArrayInputStream(png()))
        return uri
    }

    /** Answers the request that [from] made last with [data], and opens the screen that this starts. */
    private fun answerAndOpenNext(from: Activity, data: Intent?): AddPhoderToFolderActivity {
        // Takes the pending request off the record, so the second call below returns only what the
        // result handler started.
        val request = shadowOf(from).nextStartedActivityForResult
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, data)
        // The result handler is expected to start the add screen for result; its intent carries
        // the picked picture or pictures on to that screen.
        val next = shadowOf(from).nextStartedActivityForResult
        // setup() runs create, start and resume and makes the views visible, so lookups and clicks
        // work.
        val activity = Robolectric.buildActivity(AddPhoderToFolderActivity::class.java, next.intent).setup().get()
        settle()
        return activity
    }

    /** Done on the add screen, and its result handed back to the list. */
    private fun done(add: AddPhoderToFolderActivity) {
        shadowOf(add).clickMenuItem(R.id.nav_done)
        // Done must finish the add screen, otherwise its result code and intent would not be
        // final.
        assertTrue(add.isFinishing)
        // The home activity receives the add screen's result code and intent as they were set, and
        // the looper then runs so the list refresh lands.
        shadowOf(home).receiveResult(Intent(home, AddPhoderToFolderActivity::class.java), shadowOf(add).resultCode, shadowOf(add).resultIntent)
        settle()
    }

    private fun listed(): List<String> {
        val list = home.findViewById<RecyclerView>(R.id.phoder_list)
        // Only laid-out children are read, and rows without a phoder_name view are dropped by
        // mapNotNull.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.phoder_name)?.text?.toString() }
    }

    @Test
    fun onePictureFromTheGalleryIsStoredUnderTheTypedName() {
        // Set before the pick so the stored photo's marker list can be checked against BLUE.
        Settings(home).defaultBrush = MarkerStyle.BLUE
        home.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.create_gallery).performClick()
        // Checks that the gallery choice asks for content before the request is answered.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).peekNextStartedActivityForResult().intent.action)

        val add = answerAndOpenNext(home, Intent().setData(galleryPicture("IMG_1.png")))
        val field = add.findViewById<EditText>(R.id.et_file_name)
        // The name field is prefilled from the URI's last segment without its extension: IMG_1.png
        // gives IMG_1.
        assertEquals("IMG_1", field.text.toString())
        field.setText("receipt")
        done(add)

        // The typed base name gets the original extension back: receipt plus .png.
        assertTrue(listed().contains("receipt.png"))
        val photo = manager.getPhoders(MMConst.getRootUUID()).single { it.isPhoto }
        assertEquals("receipt.png", photo.name)
        assertEquals(listOf(MarkerStyle.BLUE), photo.markers)
        // photo.uri is a file path here; decoding it to a 40-pixel-wide bitmap shows the bytes
        // were copied intact.
        assertEquals(40, android.graphics.BitmapFactory.decodeFile(photo.uri).width)
    }

    @Test
    fun aCameraPictureWithABlankNameKeepsItsOwn() {
        val drawer = home.findViewById<android.support.design.widget.NavigationView>(R.id.nav_view)
        drawer.menu.performIdentifierAction(R.id.nav_camera, 0)
        val camera = shadowOf(home).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the camera writes the file that the app's provider names "images/"
        File(home.filesDir, output.path!!.removePrefix("/images/")).writeBytes(png())

        // The camera answers with no data, so the add screen must find the picture at the output
        // URI it handed out.
        val add = answerAndOpenNext(home, null)
        // A single space counts as a blank name, so the generated IMG_<digits>.jpg name is kept.
        add.findViewById<EditText>(R.id.et_file_name).setText(" ")
        done(add)

        val photo = manager.getPhoders(MMConst.getRootUUID()).single { it.isPhoto }
        assertTrue(photo.name!!.matches(Regex("IMG_\\d+\\.jpg")))
        assertTrue(File(photo.uri!!).length() > 0)
    }

    @Test
    fun severalPicturesAreRenamedAllAtOnceAndStored() {
        home.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.create_gallery).performClick()
        // Two picks arrive as ClipData items with no single data URI, and their extensions differ:
        // png and jpg.
        val clip = ClipData.newRawUri("", galleryPicture("a.png")).apply { addItem(ClipData.Item(galleryPicture("b.jpg"))) }
        val add = answerAndOpenNext(home, Intent().apply { clipData = clip })
        // With several pictures the single name field is hidden, and renaming goes through a
        // second instance of the add screen.
        assertEquals(View.GONE, add.findViewById<View>(R.id.et_file_name).visibility)

        add.findViewById<View>(R.id.tv_file_name).performClick()
        val renameRequest = shadowOf(add).nextStartedActivityForResult
        // The rename request reuses the same activity class, and FRAGMENT_INDEX 2 tells it which
        // page to show.
        assertEquals(2, renameRequest.intent.getIntExtra("FRAGMENT_INDEX", -1))
        val rename = Robolectric.buildActivity(AddPhoderToFolderActivity::class.java, renameRequest.intent).setup().get()
        rename.findViewById<EditText>(R.id.et_file_name).setText("trip")
        settle()
        val rows = rename.findViewById<RecyclerView>(R.id.rv_image_list)
        // Each picture becomes the base name, a dash, its zero-based index and its own extension:
        // trip + -1 + .jpg gives trip-1.jpg.
        assertEquals(listOf("trip-0.png", "trip-1.jpg"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.phoder_name).text.toString() })
        // Leaving by the toolbar's Up button must finish the rename screen before its result is
        // passed back below.
        pressUp(rename.findViewById(R.id.toolbar))
        assertTrue(rename.isFinishing)
        shadowOf(add).receiveResult(renameRequest.intent, shadowOf(rename).resultCode, shadowOf(rename).resultIntent)
        done(add)

        // Both pictures are stored in the root folder under their new names.
        assertEquals(setOf("trip-0.png", "trip-1.jpg"), manager.getPhoders(MMConst.getRootUUID()).filter { it.isPhoto }.map { it.name }.toSet())
        assertTrue(listed().containsAll(listOf("trip-0.png", "trip-1.jpg")))
    }
}
