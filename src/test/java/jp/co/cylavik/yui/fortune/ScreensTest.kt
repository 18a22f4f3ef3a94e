/*
 * Robolectric tests of the secondary screens, each built directly with setup. They cover the menu
 * list filtered by the category stored in preferences, and the appraisal history list with its
 * link to a stored result. They also cover the information screens that show Prefix texts and load
 * the app-guide web page.
 */
package jp.co.cylavik.yui.fortune

import android.app.Activity
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.cylavik.yui.fortune.activity.AppraisalHistoryActivity
import jp.co.cylavik.yui.fortune.activity.DivinationIntroductionActivity
import jp.co.cylavik.yui.fortune.activity.FortuneAppNaviActivity
import jp.co.cylavik.yui.fortune.activity.FortuneTellerActivity
import jp.co.cylavik.yui.fortune.activity.MenuListActivity
import jp.co.cylavik.yui.fortune.activity.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    @Test
    fun menuListShowsTheReleasedMenusOfItsGroup() {
        // hot4 opens far in the future, and hot2's orderNum 1 ranks it before hot1's orderNum 2.
        seedTop(menu("hot1", "恋愛", "hot", "1200", orderNum = 2), menu("hot2", "結婚", "hot", "1000", orderNum = 1),
            menu("hot3", "結婚", "hot", "0"), menu("hot4", "恋愛", "hot", "1200", openedAt = "2099-01-01 00:00:00"))
        // Set before each open; the two opens expect different lists from it.
        spm.shownMenuListCategory = "additional"
        var list = open(MenuListActivity::class.java)
        // For additional, the expected title is 追加更新メニュー, followed by the paid released menus
        // only: hot2, then hot1. hot3, the free one, and hot4, not yet open, are absent.
        assertEquals(listOf("追加更新メニュー", "name-hot2\n1000円", "name-hot1\n1200円"), texts(list.findViewById(R.id.menuListTitle)) + texts(list.findViewById(R.id.menuList)))
        spm.shownMenuListCategory = "結婚"
        list = open(MenuListActivity::class.java)
        // Order is not checked here: sorting puts name-hot2… before name-hot3…, and reversed puts
        // hot3 first.
        assertEquals(listOf("name-hot3\n無料", "name-hot2\n1000円"), texts(list.findViewById(R.id.menuList)).sorted().reversed())
        list.findViewById<LinearLayout>(R.id.menuList).getChildAt(0).performClick()
        // No profile is stored in this test, so the tap raises the no-profile alert.
        assertEquals(Prefix.preResultProfileNothingMainMessage, dialogTitle())
    }

    @Test
    fun historyListsEntriesAndOpensTheEntrysResult() {
        seedTop(menu("free004"))
        useServer()
        preResult("free004", "2020-01-01 00:00:00")
        profile()
        realmManager.saveAppraisalHistory("YUI", "free004", 1)
        // A second profile becomes the last one, yet the entry is still expected to show 花子, the
        // profile saved with the history row.
        profile(fullName = "桜")
        val history = open(AppraisalHistoryActivity::class.java)
        assertEquals(listOf("name-free004\n花子 さん"), texts(history.findViewById(R.id.appraisalHistoryList)))
        history.findViewById<LinearLayout>(R.id.appraisalHistoryList).getChildAt(0).performClick()
        // Tapping the first row stores its index, 0, before the result screen starts.
        assertEquals(0, realmManager.selectedData.selectedAppraisalHistoryIndexNumber)
        val result: ResultActivity = start(shadowOf(history).nextStartedActivity)
        waitFor { texts(result.findViewById(R.id.resultSubMenuList)).size == 2 }
        assertTrue(texts(result.findViewById(R.id.resultSubMenuList))[1].startsWith("花子さん"))
    }

    @Test
    fun informationScreensShowPrefixTexts() {
        val teller = open(FortuneTellerActivity::class.java)
        assertEquals(Prefix.fortuneTellerText1, teller.findViewById<TextView>(R.id.fortuneTellerText1).text)
        assertEquals(Prefix.fortuneTellerText2, teller.findViewById<TextView>(R.id.fortuneTellerText2).text)
        val introduction = open(DivinationIntroductionActivity::class.java)
        assertEquals(Prefix.divinationIntroduction1, introduction.findViewById<TextView>(R.id.divinationIntroductionText).text)
        val navi = open(FortuneAppNaviActivity::class.java)
        assertEquals(Prefix.fortuneAppNaviUrl, shadowOf(navi.findViewById<WebView>(R.id.fortuneAppNaviWebView)).lastLoadedUrl)
        navi.click(R.id.backButton)
        assertTrue(navi.isFinishing)
    }
}
