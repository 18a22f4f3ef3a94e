/*
 * Robolectric tests of startup against the local fortune server. They cover a full launch that
 * stores install data and menus and reaches the top screen, and the connection-error alert whose
 * OK retries. They also cover the daily fortune's fetch-error alert, and a new-information notice
 * that appears only when the server's version differs from the stored one.
 */
package jp.co.cylavik.yui.fortune

import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.LocalDate
import jp.co.cylavik.yui.fortune.activity.LaunchActivity
import jp.co.cylavik.yui.fortune.activity.TopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchStoresServersDataAndOpensTop() {
        val top = launchToTop()
        // The install date must look like yyyy-MM-dd HH:mm:ss, and one launch counts one
        // activation.
        assertTrue(spm.installDate.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals(1, spm.activationCount)
        assertEquals(4, realmManager.getContentsInfo(Prefix.onayamiAppCode).size)
        // The daily fortune the stand-in computed from today's date, and free002's sub-menus
        assertTrue(top.findViewById<TextView>(R.id.topDailyText).text.startsWith(LocalDate.now().toString() + "のあなた"))
        assertEquals(3, realmManager.getPreResult("free002").size)
    }

    @Test
    fun launchWithServerDownAlertsAndOkTriesAgain() {
        serverDown()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor { latestDialog() != null }
        assertEquals(Prefix.connectionErrorMainMessage, dialogTitle())
        assertEquals(Prefix.connectionErrorSubMessage, shadowOf(latestDialog()).message)
        // The server is switched back on before OK is pressed, so the retry that OK triggers can
        // reach it.
        useServer()
        pressOk()
        waitFor { nextStarted(launch) != null }
        assertEquals(TopActivity::class.java.name, startedClass(launch))
    }

    @Test
    fun dailyFortuneFetchFailureAlerts() {
        // seedTop points the app at a closed port, so the fetch this tap starts fails.
        seedTop()
        val top = openTop()
        top.click(R.id.topDailyText)
        waitFor { dialogTitle() == "エラー" }
        assertEquals("鑑定結果の取得に失敗しました。", shadowOf(latestDialog()).message)
        assertEquals(View.GONE, top.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun newInfoNoticeOnlyWhenServersVersionChanged() {
        seedTop()
        useServer()
        // An old version is stored so that the server's version differs and the notice shows.
        realmManager.saveNewAppInfoGenerator("2000.1.1")
        openTop()
        waitFor { dialogTitle() == "新着" }
        val version = realmManager.newAppInfoGenerator.version
        assertTrue(version != "2000.1.1")
        // Cleared so that latestDialog only reports an alert raised by the second opening.
        ShadowAlertDialog.reset()
        openTop()
        // There is no condition to wait for, so the looper runs a hundred times with 5 ms pauses,
        // giving any fetch time to answer.
        repeat(100) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idle() }
        assertNull(latestDialog())
        assertEquals(version, realmManager.newAppInfoGenerator.version)
    }
}
