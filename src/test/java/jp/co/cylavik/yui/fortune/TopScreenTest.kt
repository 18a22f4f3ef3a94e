/*
 * Robolectric tests of the top screen, built from data that seedTop stores and from preferences.
 * They cover the daily teaser cut and the contract line, first-display elements and notice bars.
 * They also cover the free, new, special, premium, category, worries, additional-update and
 * ranking sections with their 続きを見る buttons, ads, the drawer and navigation buttons, mail contact,
 * release announcements and the review request. Most tests seed, open a fresh TopActivity and
 * compare the texts collected by texts() with an expected list.
 */
package jp.co.cylavik.yui.fortune

import android.content.Intent
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import java.time.Duration
import jp.co.cylavik.yui.fortune.activity.AppraisalHistoryActivity
import jp.co.cylavik.yui.fortune.activity.DivinationIntroductionActivity
import jp.co.cylavik.yui.fortune.activity.FortuneAppNaviActivity
import jp.co.cylavik.yui.fortune.activity.FortuneTellerActivity
import jp.co.cylavik.yui.fortune.activity.LaunchActivity
import jp.co.cylavik.yui.fortune.activity.MenuListActivity
import jp.co.cylavik.yui.fortune.activity.QuestionsActivity
import jp.co.cylavik.yui.fortune.activity.RegisterActivity
import jp.co.cylavik.yui.fortune.activity.SpecifiedCommerceActivity
import jp.co.cylavik.yui.fortune.activity.TermsActivity
import jp.co.cylavik.yui.fortune.activity.TopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopScreenTest {
    /**
     * Returns the text as a String so assertEquals can compare it with plain strings.
     */
    private fun TopActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun TopActivity.group(id: Int) = findViewById<ViewGroup>(id)

    // Taps the section's 続きを見る button: returns the list category it wrote and the screen it opened.
    private fun TopActivity.showNext(id: Int): Pair<String, String?> {
        val group = group(id)
        // single throws unless the section holds exactly one Button reading 続きを見る.
        val button = (0 until group.childCount).map { group.getChildAt(it) }.single { it is Button && it.text == "続きを見る" }
        button.performClick()
        // The category is read from preferences after the click, and startedClass pops the intent
        // the click started.
        return spm.shownMenuListCategory to startedClass(this)
    }

    @Test
    fun dailyTeaserIsCutAndContractLineShown() {
        seedTop(dailyBody = "あ".repeat(100))
        var top = openTop()
        // A 100-character body is expected cut to 87 characters plus "...", and below a
        // 50-character one to 40 plus "...".
        assertEquals("あ".repeat(87) + "...", top.text(R.id.topDailyText))
        // With no contract date stored, the drawer line reads 未登録; once contractDate is set, it
        // shows that date.
        assertEquals("月額会員：未登録", top.text(R.id.navigationContractDescription))
        seedTop(dailyBody = "い".repeat(50))
        spm.contractDate = "2026-12-01"
        top = openTop()
        assertEquals("い".repeat(40) + "...", top.text(R.id.topDailyText))
        assertEquals("月額会員登録日：2026-12-01", top.text(R.id.navigationContractDescription))
    }

    @Test
    fun firstDisplayShowsTitleBandAndLaterDisplaysHideFirstImages() {
        seedTop()
        val first = openTop()
        assertEquals(listOf("name-free002"), texts(first.group(R.id.titleRelativeLayout)))
        assertEquals(listOf("sub0", "body"), texts(first.group(R.id.subMenuLinearLayout)))
        // The first display sets isFirstTopShown, which the second open then finds.
        assertTrue(spm.isFirstTopShown)
        val later = openTop()
        // Later opens leave the title band empty and hide the first-display image.
        assertEquals(0, later.group(R.id.titleRelativeLayout).childCount)
        assertEquals(View.GONE, later.findViewById<View>(R.id.firstTopImg).visibility)
    }

    @Test
    fun noticeBarsFollowUpcomingFreeMenus() {
        seedTop()
        // With no upcoming free menu, the notice view is absent from the layout, so findViewById
        // returns null.
        assertNull(openTop().findViewById(R.id.noticeFreeMenu))
        seedTop(menu("free020", openedAt = "2099-03-05 00:00:00"))
        var top = openTop()
        // A future openedAt becomes a month-and-day label, and a single upcoming menu fills only
        // the first bar.
        assertEquals("3月5日公開予定", top.text(R.id.noticeFreeMenu1Notice))
        assertNull(top.findViewById(R.id.noticeFreeMenu2))
        // The one opening three days after install counts as upcoming too; the higher orderNum comes first.
        seedTop(menu("free020", orderNum = 1, openedAt = "2099-03-05 00:00:00"), menu("free021", orderNum = 2, openedAt = "1003-01-01 00:00:00"))
        top = openTop()
        assertEquals("name-free021", top.text(R.id.noticeFreeMenu1Text))
        assertEquals("name-free020", top.text(R.id.noticeFreeMenu2Text))
    }

    @Test
    fun freeMenusStopAtFiveAndLeadToTheList() {
        // free004 to free009 carry orderNum 4 to 9. The section is expected to show only the first
        // five, 4 to 8, then the button; the other-category menu and the unopened one are left
        // out.
        val free = (4..9).map { menu("free00$it", orderNum = it) }
        seedTop(*free.toTypedArray(), menu("free010", category = "限定無料"), menu("free030", openedAt = "2099-01-01 00:00:00"))
        val top = openTop()
        assertEquals((4..8).map { "name-free00$it\n無料" } + "続きを見る", texts(top.group(R.id.topFreeMenuList)))
        // The button stores free as the list category.
        assertEquals("free" to MenuListActivity::class.java.name, top.showNext(R.id.topFreeMenuList))
    }

    @Test
    fun newMenusAreNewestFirstWithDateLabels() {
        seedTop(menu("love1", "恋愛", price = "1000", openedAt = "2025-06-01 00:00:00"), menu("love2", "恋愛", openedAt = "2099-01-01 00:00:00"))
        val shown = texts(openTop().group(R.id.topNewMenuBackgroundCenter))
        // Each released menu follows a year-month-day 【new】 label built from its openedAt; the
        // future-dated love2 is absent.
        assertEquals(listOf("2025年6月1日公開【new】", "name-love1\n1000円", "2020年1月1日公開【new】"), shown.take(3))
        assertFalse(shown.any { it.startsWith("name-love2") })
    }

    @Test
    fun specialPremiumAndCategorySectionsFillAndLeadToTheirLists() {
        // Six 結婚 menus flagged popular and recommend, six 恋愛 menus flagged recommend, 仕事 menus
        // with and without recommend, and one recommended menu under the other app code.
        val popular = (1..6).map { menu("pop$it", "結婚", "popular,recommend", "1200", orderNum = it) }
        val love = (1..6).map { menu("love$it", "恋愛", "recommend", "1000", orderNum = it) }
        seedTop(*(popular + love).toTypedArray(), menu("work1", "仕事", "recommend"), menu("work2", "仕事"), menu("yup1", "恋愛", "recommend", appCode = "YUP"))
        val top = openTop()
        // Five menus plus the 続きを見る button.
        assertEquals(5, top.group(R.id.topSpecialMenuBackgroundCenter).childCount - 1)
        assertEquals("special" to MenuListActivity::class.java.name, top.showNext(R.id.topSpecialMenuBackgroundCenter))
        // Premium: only recommended menus of this app, the button after the sixth.
        assertEquals((1..6).map { "name-love$it\n1000円" } + "続きを見る", texts(top.group(R.id.topPremiumMenuLove)))
        // work2 lacks recommend, and yup1 belongs to the other app code, so only work1 is listed.
        assertEquals(listOf("name-work1\n無料"), texts(top.group(R.id.topPremiumMenuLife)))
        assertEquals("love" to MenuListActivity::class.java.name, top.showNext(R.id.topPremiumMenuLove))
        // Categories: twelve headings, 結婚 (index 1) cut at five.
        val categoryList = top.group(R.id.topCategoryMenuList)
        // Headings are counted as the ImageView children of the list.
        assertEquals(12, (0 until categoryList.childCount).count { categoryList.getChildAt(it) is ImageView })
        // showNext needs exactly one 続きを見る button in the list, and its tap writes 結婚.
        assertEquals("結婚" to MenuListActivity::class.java.name, top.showNext(R.id.topCategoryMenuList))
    }

    @Test
    fun worriesButtonsShowThreeWorriesAndRefresh() {
        val worries = (1..4).map { menu("yup$it", "人生", appCode = "YUP") }
        seedTop(*worries.toTypedArray())
        val top = openTop()
        val buttons = listOf(R.id.topOnayamiButton1, R.id.topOnayamiButton2, R.id.topOnayamiButton3)
        // Refreshes three times; each time, the three buttons must show three different stored
        // names.
        repeat(3) {
            top.click(R.id.topOnayamiRefleshButton)
            val shown = buttons.map { top.text(it) }
            assertEquals(3, shown.toSet().size)
            assertTrue(worries.map { it.name }.containsAll(shown))
        }
        // With two worries stored the third button has no menu: a tap opens nothing.
        seedTop(*worries.take(2).toTypedArray())
        val fewer = openTop()
        fewer.click(R.id.topOnayamiButton3)
        // nextStarted only peeks, so null means no screen was started.
        assertNull(nextStarted(fewer))
    }

    @Test
    fun additionalUpdateCardsGuideBySubMenuOpening() {
        seedTop(menu("hot1", "恋愛", "hot", "1200"), menu("hot0", "恋愛", "hot", "0"))
        // hot1's sub-menus open ten days ago, one day ago and in three days. The third date is
        // written in ISO form with a +09:00 offset.
        preResult("hot1", date(-10), date(-1), date(3).replace(' ', 'T') + "+09:00")
        val shown = texts(openTop().group(R.id.topAdditionalUpdateMenuBackgroundCenter))
        // hot0, priced 0, gets no card; hot1's titles come with the labels in the order listed.
        assertEquals(listOf("name-hot1\n1200円", "sub0", "月額会員登録で閲覧可能", "sub1", "3日後公開", "sub2"), shown)
    }

    @Test
    fun rankingMenusGetRankIcons() {
        seedTop(menu("bri2", flags = "bri", orderNum = 2), menu("bri1", flags = "bri", orderNum = 1))
        val ranking = openTop().group(R.id.topRankingMenuBackgroundCenter)
        // Rows are ranked by orderNum, lowest first, whatever the seeding order.
        assertEquals(listOf("name-bri1", "name-bri2"), texts(ranking))
        // Each row's first child is its rank icon, checked by the drawable resource it was created
        // from.
        val icons = (0 until 2).map { shadowOf(((ranking.getChildAt(it) as ViewGroup).getChildAt(0) as ImageView).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.top_ranking_icon1, R.drawable.top_ranking_icon2), icons)
    }

    @Test
    fun adsLoadWhenFlagIsOneElseTheirViewsAreRemoved() {
        seedTop()
        // With the default ad flag, the second ad view loads Prefix.advertisingUrl(2).
        assertEquals(Prefix.advertisingUrl(2), shadowOf(openTop().findViewById<WebView>(R.id.advertising2)).lastLoadedUrl)
        // "0" removes both ad views from the layout.
        spm.showAdFlag = "0"
        val top = openTop()
        assertNull(top.findViewById(R.id.advertising1))
        assertNull(top.findViewById(R.id.advertising2))
    }

    @Test
    fun drawerOpensClosesAndLinks() {
        seedTop()
        val top = openTop()
        val drawer = top.findViewById<DrawerLayout>(R.id.drawer)
        // Forty 16 ms frames, 640 ms in all, with computeScroll driving the drawer's slide to its
        // end.
        val settle = { repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); drawer.computeScroll() } }
        top.click(R.id.topBarNavigationButton)
        settle()
        // The drawer opens from the end edge.
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))
        // Tapping the fourth category entry is expected to close the drawer.
        top.findViewById<LinearLayout>(R.id.naviCategoryList).getChildAt(3).performClick()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
        top.click(R.id.topBarNavigationButton)
        settle()
        top.click(R.id.naviCloseButton)
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
    }

    @Test
    fun navigationButtonsOpenTheirScreens() {
        seedTop()
        val top = openTop()
        val screens = mapOf(
            R.id.topBarUpdateButton to LaunchActivity::class, R.id.fortuneTellerButton to FortuneTellerActivity::class,
            R.id.divinationIntroductionButton to DivinationIntroductionActivity::class, R.id.appraisalHistoryButton to AppraisalHistoryActivity::class,
            R.id.profileButton to RegisterActivity::class, R.id.fortuneAppNaviButton to FortuneAppNaviActivity::class,
            R.id.topVariousTellerInfoButton to FortuneTellerActivity::class, R.id.topVariousTelingInfoButton to DivinationIntroductionActivity::class,
            R.id.topVariousAppraisalHistoryButton to AppraisalHistoryActivity::class, R.id.topVariousProfileButton to RegisterActivity::class,
            R.id.topVariousOsusumeButton to FortuneAppNaviActivity::class, R.id.faqButton to QuestionsActivity::class,
            R.id.termsButton to TermsActivity::class, R.id.specifiedButton to SpecifiedCommerceActivity::class
        )
        // startedClass pops each intent, so every check sees only the screen its own click
        // started.
        for ((id, screen) in screens) {
            top.click(id)
            assertEquals(screen.java.name, startedClass(top))
        }
        // Back is expected to start the launch screen.
        @Suppress("DEPRECATION") top.onBackPressed()
        assertEquals(LaunchActivity::class.java.name, startedClass(top))
    }

    @Test
    fun contactOpensMail() {
        seedTop()
        val top = openTop()
        top.click(R.id.contactUsButton)
        val mail = shadowOf(top).nextStartedActivity
        // A SENDTO intent with a mailto address, and the subject passed as an extra.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@mail.example", mail.dataString)
        assertEquals("問い合わせ：YuiFortune", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun startAnnouncesNewlyReleasedMenusAndAsksForReviewAtTenthStart() {
        seedTop(menu("free004"))
        // Three released menus are stored: free001, free002 and free004. With 1 recorded, the
        // notice reports 3 - 1 = 2 new ones and stores 3.
        spm.oldReleasedItemcds = 1
        openTop()
        assertEquals("新しく2メニューが公開されました。", shadowOf(latestDialog()).message)
        assertEquals(3, spm.oldReleasedItemcds)
        // At an activation count of 10, the review request appears; OK records it and opens the
        // app's store page.
        spm.activationCount = 10
        val top = openTop()
        assertEquals("レビューのお願い", dialogTitle())
        pressOk()
        assertTrue(spm.activationCountReviewd)
        assertEquals("market://details?id=jp.co.cylavik.yui.fortune", shadowOf(top).nextStartedActivity.dataString)
    }

    @Test
    fun questionsScreenLinksToUnsubscribeHelpAndGoesBack() {
        val questions = Robolectric.buildActivity(QuestionsActivity::class.java).setup().get()
        questions.click(R.id.unsubscribeButton)
        // The unsubscribe button opens a Google Play help page, and back finishes the screen.
        assertTrue(shadowOf(questions).nextStartedActivity.dataString!!.startsWith("https://support.google.com/googleplay/answer/7018481"))
        questions.click(R.id.backButton)
        assertTrue(questions.isFinishing)
    }
}
