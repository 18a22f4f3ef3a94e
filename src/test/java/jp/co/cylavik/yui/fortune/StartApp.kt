/*
 * A single test drives a real launch into the top screen and renders views to bitmaps with native
 * graphics. It uses a fixed 360×740 dp xhdpi screen, so every window capture has the same size.
 */
package jp.co.cylavik.yui.fortune

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import java.io.File
import jp.co.cylavik.yui.fortune.activity.LaunchActivity
import jp.co.cylavik.yui.fortune.activity.TopActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the stand-in server, launches the app as Android
 * does, follows it to the top screen and writes a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class StartApp {
    @Test
    fun startApp() {
        useServer()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        save(launch.window.decorView, "1-launch")
        waitFor { nextStarted(launch) != null }
        val top = start<TopActivity>(shadowOf(launch).nextStartedActivity)
        // Waits until the top screen has raised an alert, so the capture includes it.
        waitFor { latestDialog() != null }
        save(top.window.decorView, "2-top")
        // The main layout is also captured on its own, at its own laid-out size.
        save(top.findViewById<LinearLayout>(R.id.mainLinearLayout), "3-top-whole")
        println("Screens written to " + File("target/screens").absolutePath)
    }

    private fun save(view: View, name: String) {
        // Sizes are in pixels: at xhdpi, 360 dp wide becomes 720 px. A view with width or height 0
        // would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        // PNG is lossless, so the quality value 100 has no effect; use closes the stream.
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
