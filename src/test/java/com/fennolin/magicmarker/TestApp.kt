package com.fennolin.magicmarker

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.ImageButton
import com.fennolin.magicmarker.model.ImageLoader
import com.fennolin.magicmarker.model.datamodel.PhoderManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import sun.misc.Unsafe

/** Starts the launcher activity that the manifest names, as Android does. */
fun launchApp(): Activity {
    val context = RuntimeEnvironment.getApplication()
    freshImageLoader()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    ShadowLooper.idleMainLooper()
    return activity
}

/**
 * ImageLoader keeps the manager of the first Application it saw in a static, as one process has one
 * Application; each test has a new Application with its own database, so it is pointed at that.
 */
fun freshImageLoader() {
    val field = ImageLoader::class.java.getDeclaredField("manager")
    val unsafeField = Unsafe::class.java.getDeclaredField("theUnsafe")
    unsafeField.isAccessible = true
    val unsafe = unsafeField.get(null) as Unsafe
    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), PhoderManager.getManage(AppApplication.app.sQLHelper))
}

/** Runs the main looper until the app's background work has made [done] true. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}

/** A tap on the toolbar's up arrow. */
fun pressUp(toolbar: Toolbar) {
    (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
}
