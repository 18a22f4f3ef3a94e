package jp.co.cylavik.yui.fortune

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import jp.co.cylavik.yui.fortune.activity.LaunchActivity
import jp.co.cylavik.yui.fortune.activity.TopActivity
import jp.co.cylavik.yui.fortune.commons.SharedPreferencesManager
import jp.co.cylavik.yui.fortune.model.realm.RealmManager
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.RuntimeEnvironment
import FortuneServer

// The stand-in server, started once in this JVM on a free port; the app is pointed at it.
val serverUrl: String by lazy { "http://127.0.0.1:" + FortuneServer.start(0).address.port }

fun useServer() = System.setProperty("fortune.server", serverUrl)

val realmManager get() = RealmManager(RuntimeEnvironment.getApplication())
val spm get() = SharedPreferencesManager(RuntimeEnvironment.getApplication())

// Runs the main looper until the condition holds (background fetches post their answers to it).
fun waitFor(condition: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(5)
    }
    fail("timed out")
}

fun nextStarted(activity: Activity): Intent? = shadowOf(activity).peekNextStartedActivity()

@Suppress("UNCHECKED_CAST")
fun <T : Activity> start(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

// Launches the app as Android does and follows the launch screen to the top screen.
fun launchToTop(): TopActivity {
    useServer()
    val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    waitFor { nextStarted(launch) != null }
    return start(shadowOf(launch).nextStartedActivity)
}

fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
