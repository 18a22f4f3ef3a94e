package jp.co.cylavik.yui.fortune

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.cylavik.yui.fortune.activity.LaunchActivity
import jp.co.cylavik.yui.fortune.activity.TopActivity
import jp.co.cylavik.yui.fortune.commons.SharedPreferencesManager
import jp.co.cylavik.yui.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.yui.fortune.model.realm.PreResultParams
import jp.co.cylavik.yui.fortune.model.realm.ProfileParams
import jp.co.cylavik.yui.fortune.model.realm.RealmManager
import jp.co.cylavik.yui.fortune.model.realm.ResultSubMenuParams
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.RuntimeEnvironment
import FortuneServer

// The stand-in server, started once in this JVM on a free port; the app is pointed at it.
val serverUrl: String by lazy { "http://127.0.0.1:" + FortuneServer.start(0).address.port }

fun useServer() = System.setProperty("fortune.server", serverUrl)

// Points the app at a closed port: every fetch fails.
fun serverDown() = System.setProperty("fortune.server", "http://127.0.0.1:9")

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

// Presses the latest alert's positive button (its handler runs on the main looper).
fun pressOk() {
    latestDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun dialogTitle(): String? = latestDialog()?.let { shadowOf(it).title?.toString() }

// Every text shown in the view and its descendants, in order.
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun startedClass(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

fun date(daysFromNow: Int): String =
    SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).format(Date(System.currentTimeMillis() + daysFromNow * 86400000L))

fun menu(itemcd: String, category: String = "完全無料", flags: String = "", price: String = "0", person: String = "1",
         orderNum: Int = 0, openedAt: String = "2020-01-01 00:00:00", appCode: String = "YUI") = ContentsInfoParams().also {
    it.appCode = appCode; it.itemcd = itemcd; it.name = "name-$itemcd"; it.category = category; it.flags = flags
    it.price = price; it.person = person; it.orderNum = orderNum; it.openedAt = openedAt; it.closedAt = "2099-12-31 23:59:59"
}

fun preResult(itemcd: String, vararg openedAt: String) =
    realmManager.savePreResult(itemcd, openedAt.mapIndexed { i, date -> PreResultParams().also { it.itemcd = itemcd; it.subMenuTitle = "sub$i"; it.openedAt = date } })

fun profile(targetFullName: String = "", fullName: String = "花子") = realmManager.saveProfile(ProfileParams().also {
    it.fullName = fullName; it.birthday = "1990-01-31"; it.gender = "女性"; it.targetFullName = targetFullName; it.targetBirthday = "1988-05-05"
})

// Stores what the top screen reads (free001's body, free002 with one sub-menu) and the given menus, through the manager.
fun seedTop(vararg menus: ContentsInfoParams, dailyBody: String = "占".repeat(100)) {
    serverDown()
    spm.installDate = date(0)
    realmManager.saveContentsInfo("YUI", listOf(menu("free001"), menu("free002")) + menus.filter { it.appCode == "YUI" })
    realmManager.saveContentsInfo("YUP", menus.filter { it.appCode == "YUP" })
    realmManager.saveResultSubMenu("free001", listOf(ResultSubMenuParams().also { it.itemcd = "free001"; it.body = dailyBody }))
    realmManager.saveResultSubMenu("free002", listOf(ResultSubMenuParams().also { it.itemcd = "free002"; it.body = "body" }))
    preResult("free002", "2020-01-01 00:00:00")
}

fun openTop(): TopActivity = Robolectric.buildActivity(TopActivity::class.java).setup().get()
