package jp.co.cylavik.yui.fortune

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import jp.co.cylavik.yui.fortune.activity.RegisterActivity
import jp.co.cylavik.yui.fortune.activity.ResultActivity
import jp.co.cylavik.yui.fortune.activity.TopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric tests of what follows taps on the top screen. The daily fortune and menu buttons
 * open the result screen, or, without a usable profile, an alert whose OK opens registration. Free
 * menus record appraisal history, while paid ones show only a pre-result. Registration rejects an
 * empty form, shortens the name and saves the profile.
 */
@RunWith(RobolectricTestRunner::class)
class ResultTest {
    // Taps, waits for the next screen and starts it
    private fun <T : android.app.Activity> TopActivity.tapThrough(view: View): T {
        view.performClick()
        waitFor { nextStarted(this) != null }
        // The peek inside waitFor leaves the intent queued, so nextStartedActivity can still pop
        // it here; start then builds the activity the intent names.
        return start(shadowOf(this).nextStartedActivity)
    }

    private fun TopActivity.title(group: Int, name: String): View {
        val list = findViewById<LinearLayout>(group)
        // The first child whose first text starts with name; throws if none matches or if a child
        // before the match shows no text.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).first().startsWith(name) }
    }

    private fun shownTexts(result: ResultActivity) = texts(result.findViewById(R.id.resultSubMenuList))

    /**
     * Checks the latest alert's title, presses OK and expects registration to be the next screen
     * started.
     */
    private fun okOpensRegister(top: TopActivity, title: String) {
        assertEquals(title, dialogTitle())
        pressOk()
        assertEquals(RegisterActivity::class.java.name, startedClass(top))
    }

    @Test
    fun dailyFortuneTapShowsResultForProfileOrOpensRegister() {
        val top = launchToTop()
        // With no profile stored, the daily section's next button is expected to lead to
        // registration.
        top.tapThrough<RegisterActivity>(top.findViewById(R.id.topDailyShowNext))
        profile()
        val result = top.tapThrough<ResultActivity>(top.findViewById(R.id.topDailyText))
        waitFor { shownTexts(result).size == 2 }
        // Two texts are expected, the second naming the stored profile, 花子 by default in
        // profile().
        assertTrue(shownTexts(result)[1].contains("花子さん（女性）の運命数は"))
    }

    @Test
    fun menuTapChecksProfileThenOpensResult() {
        val top = launchToTop()
        top.click(R.id.topFreeBasicFortuneButton1)
        okOpensRegister(top, Prefix.preResultProfileNothingMainMessage)
        profile()
        top.title(R.id.topFreeMenuList, "あの人の今の気持ち").performClick()
        // The stored profile has no partner name, and this menu is expected to answer with the
        // shortage alert.
        okOpensRegister(top, Prefix.preResultProfileShortageMainMessage)
        // A second profile with a partner name; its id is one above the first, so it becomes
        // lastProfile.
        profile("太郎")
        top.tapThrough<ResultActivity>(top.findViewById(R.id.topFreeBasicFortuneButton2))
        assertEquals("free003", realmManager.selectedData.itemcd)
        // The tap stores the chosen item code and names the top screen as the previous screen.
        assertEquals("TopActivity", realmManager.selectedData.beforeViewName)
        top.tapThrough<ResultActivity>(top.findViewById(R.id.topGifMenuAnimationGif))
        assertTrue(Prefix.gifMenuItemcd.contains(realmManager.selectedData.itemcd))
        top.findViewById<View>(R.id.topOnayamiButton1).performClick()
        waitFor { nextStarted(top) != null }
        assertEquals(Prefix.onayamiAppCode, realmManager.selectedData.appCode)
    }

    @Test
    fun freeMenuResultIsStoredAndMarksItBoughtWhilePaidMenuShowsPreResultOnly() {
        var top = launchToTop()
        profile("太郎")
        var result = top.tapThrough<ResultActivity>(top.title(R.id.topFreeMenuList, "今月の恋愛運"))
        // The row may appear only after the result loads, so the test waits for it. Profile id 1
        // is the id saveProfile gives the first profile.
        waitFor { realmManager.getAppraisalHistoryFound("YUI", "free004", 1) }
        // take(13) trims long lines: the second text's first 13 characters are exactly
        // 花子さん（女性）の運命数は, and the shorter first one stays whole.
        assertEquals(listOf("今月の恋", "花子さん（女性）の運命数は"), shownTexts(result).take(2).map { it.take(13) })
        top = openTop()
        // A fresh top screen marks the appraised menu: its single text ends with 【鑑定済み】.
        assertTrue(texts(top.title(R.id.topFreeMenuList, "今月の恋愛運")).single().endsWith("【鑑定済み】"))
        result = top.tapThrough(top.title(R.id.topNewMenuBackgroundCenter, "あの人があなたに隠している本音"))
        assertEquals(listOf("本音", "月額会員登録で閲覧可能"), shownTexts(result).take(2))
        // The paid menu stores no history row.
        assertFalse(realmManager.getAppraisalHistoryFound("YUI", "love101", 1))
    }

    @Test
    fun registerStoresProfileAndCloses() {
        realmManager.saveSelectedData("YUI", "free001", "TopActivity", -1)
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.click(R.id.saveButton)
        // Saving the empty form shows the input-error alert and stores nothing.
        assertEquals("入力エラー", dialogTitle())
        assertEquals(0, realmManager.profile.size)
        register.findViewById<EditText>(R.id.fullName).setText("あいうえおかきくけこ")
        register.findViewById<EditText>(R.id.birthday).setText("1990-01-31")
        register.findViewById<RadioGroup>(R.id.gender).check(R.id.genderFemale)
        register.click(R.id.saveButton)
        // The ten-character name keeps only its first eight characters.
        assertEquals("あいうえおかきく", realmManager.lastProfile!!.fullName)
        assertEquals("女性", realmManager.lastProfile!!.gender)
        assertTrue(register.isFinishing)
        // The screen finishes without starting another; startedClass returns null when nothing was
        // started.
        assertEquals(null, startedClass(register))
    }
}
