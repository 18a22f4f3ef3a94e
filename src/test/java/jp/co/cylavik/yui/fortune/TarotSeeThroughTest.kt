/*
 * Robolectric tests of the top screen's tarot and see-through pickers, both run through the parts
 * pairs. A tap with nothing selected alerts, and a two-person menu without a partner leads to
 * registration. A valid tap animates and then opens the selected menu's result only once.
 */
package jp.co.cylavik.yui.fortune

import android.os.Looper
import android.widget.Button
import java.time.Duration
import jp.co.cylavik.yui.fortune.activity.RegisterActivity
import jp.co.cylavik.yui.fortune.activity.ResultActivity
import jp.co.cylavik.yui.fortune.activity.TopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TarotSeeThroughTest {
    // (selected-menu button, what is tapped): the tarot's first card and the see-through touch area
    private val parts = listOf(R.id.topTarotSelectedMenu to R.id.topTarotCard1, R.id.seeThroughSelectedMenu to R.id.topSeeThroughTouch)

    private fun seed(person: String): TopActivity {
        // Stores every recommended tarot item code and the see-through one, all with the given
        // person value, then opens a fresh top screen.
        seedTop(*(Prefix.tarotRecommendItemcds + Prefix.seeThroughRecommendItemcd).map { menu(it, person = person) }.toTypedArray())
        return openTop()
    }

    @Test
    fun tapWithoutSelectionAlerts() {
        seedTop()
        val top = openTop()
        for ((button, tapped) in parts) {
            assertEquals("占う項目を選択してください▼", top.findViewById<Button>(button).text)
            // Reset for each pair, so dialogTitle reads the alert raised by this tap.
            ShadowAlertDialog.reset()
            top.click(tapped)
            assertEquals("占う項目を選択してください。", dialogTitle())
        }
    }

    @Test
    fun twoPersonMenuWithoutPartnerAlertsAndLeadsToRegister() {
        profile()
        // person "2" combined with a profile lacking a partner name is expected to give the
        // shortage alert.
        val top = seed("2")
        for ((_, tapped) in parts) {
            ShadowAlertDialog.reset()
            top.click(tapped)
            assertEquals(Prefix.preResultProfileShortageMainMessage, dialogTitle())
            pressOk()
            assertEquals(RegisterActivity::class.java.name, startedClass(top))
        }
    }

    @Test
    fun validTapAnimatesThenOpensResultOfSelectedMenuOnce() {
        profile()
        val top = seed("1")
        useServer()
        for ((button, tapped) in parts) {
            val selected = top.findViewById<Button>(button)
            // The button's tag holds the selected item code, and its text shows that menu's name.
            assertEquals("name-" + selected.tag, selected.text)
            top.click(tapped)
            // Six seconds of looper time lets the animation end before the result screen starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            waitFor { nextStarted(top) != null }
            assertEquals(ResultActivity::class.java.name, startedClass(top))
            assertEquals(selected.tag, realmManager.selectedData.itemcd)
            top.click(tapped)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            repeat(50) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idle() }
            // startedClass already popped the first intent, so a second tap on the same screen is
            // expected to start nothing.
            assertNull(nextStarted(top))
        }
    }
}
