package com.fennolin.magicmarker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app's start (README): launches it from its manifest under Robolectric, prints what the home
 * screen shows and writes a picture of it to target/home.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launchApp()
        println("Title: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        val list = activity.findViewById<RecyclerView>(R.id.phoder_list)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val name = row.findViewById<TextView>(R.id.phoder_name) ?: continue
            println("Row: " + name.text + " | " + row.findViewById<TextView>(R.id.phoder_subtitle).text)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/home.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + file.absolutePath)
    }
}
