package jp.co.cylavik.yui.fortune

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchOpensTheTopScreenOnTheServersData() {
        val top = launchToTop()
        assertTrue(top.findViewById<TextView>(R.id.topDailyText).text.endsWith("..."))
        assertEquals(1, spm.activationCount)
    }
}
