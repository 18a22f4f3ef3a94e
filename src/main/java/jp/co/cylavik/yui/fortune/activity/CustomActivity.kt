/*
 * Gives every screen lazily built storage and preference managers, a view-id source, and the steps
 * the screens share: hiding the progress bar and recording the screen size, sliding to the next
 * screen, testing a menu's release window, and fetching a menu's pre-result before opening
 * ResultActivity. sendPreResult ties these together. It checks the profiles, marks the fetch as
 * running with the progress bar, and on success records the selection with index -1 before moving
 * on.
 */
package jp.co.cylavik.yui.fortune.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import io.realm.RealmResults

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.commons.CommonMethods
import jp.co.cylavik.yui.fortune.commons.IdManager
import jp.co.cylavik.yui.fortune.commons.SharedPreferencesManager
import jp.co.cylavik.yui.fortune.commons.showAlertDialog
import jp.co.cylavik.yui.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.yui.fortune.model.realm.ProfileParams
import jp.co.cylavik.yui.fortune.model.realm.RealmManager

/**
 * The base of every screen: stored data, preferences, view ids and the steps that the screens share.
 */
open class CustomActivity : Activity() {
    /**
     * Both managers are created on first read, so the activity is already a usable context by the
     * time they are built.
     */
    val realmManager by lazy { RealmManager(this) }
    val spm by lazy { SharedPreferencesManager(this) }
    val idManager = IdManager()
    val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
    val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Shared by parseDate and by the install-date parse; kk counts the hour of the day from 1 to
     * 24.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)

    // 進行状況バーを隠し、画面サイズを記録
    @Suppress("DEPRECATION")
    fun initialize(progressBar: ProgressBar) {
        progressBar.visibility = View.GONE
        // Fills the shared Prefix.displaySize point, which calculationWebViewFitIncreaseWidth
        // reads, so every screen here calls initialize right after setContentView.
        windowManager.defaultDisplay.getSize(Prefix.displaySize)
    }

    // 次の画面を指定した側からスライドして表示
    fun presentNextActivity(activity: Activity, intent: Intent, isFinish: Boolean, direction: String) {
        activity.startActivity(intent)
        // Only "left" slides in from the left; any other value, including "right", takes the
        // right-to-left animation.
        if (direction == "left") {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        } else {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        if (isFinish) activity.finish()
    }

    /**
     * A menu is open from openedAt until closedAt. An openedAt in the years 1000–1999 means that
     * many days (the year's last three digits) after the install date.
     */
    fun checkMenuReleased(contentsInfoParams: ContentsInfoParams): Boolean {
        val releaseDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
        releaseDate.time = parseDate(contentsInfoParams.openedAt)
        val calendarYear = releaseDate.get(Calendar.YEAR)
        // 1000年台の公開日はインストール日からの日数を表す
        if (calendarYear / 1000 == 1) {
            releaseDate.time = dateFormat.parse(spm.installDate)!!
            // Example: an openedAt in year 1007 gives 1007 / 1000 = 1, so the release date becomes
            // the install date plus 1007 % 1000 = 7 days.
            releaseDate.add(Calendar.DATE, calendarYear % 1000)
        }
        val today = Date()
        // Both bounds are exclusive: the release moment must already be past and closedAt still
        // ahead.
        return releaseDate.time.before(today) && today.before(parseDate(contentsInfoParams.closedAt))
    }

    // 公開までの日数（公開済みなら0以下）
    fun getSubMenuOpenedAtDifferenceDays(openedAt: String): Int =
        Math.ceil((parseDate(openedAt).time - Date().time) / (24 * 60 * 60 * 1000.0)).toInt()

    /**
     * The timestamp needs at least 19 characters. This keeps the "yyyy-MM-ddTHH:mm:ss" part, drops
     * anything after it, and swaps the T for a space to fit dateFormat.
     */
    private fun parseDate(timestamp: String): Date = dateFormat.parse(timestamp.substring(0, 19).replace("T", " "))!!

    // メニューのプリ結果を取得して鑑定結果画面へ
    fun sendPreResult(itemcd: String, profileDatas: RealmResults<ProfileParams>) {
        val presentRegister = {
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
        }
        // お悩みメニューは別のアプリコード
        val contentsInfoParams = realmManager.getContentsInfo(Prefix.appCode, itemcd).takeIf { it.itemcd == itemcd }
            ?: realmManager.getContentsInfo(Prefix.onayamiAppCode, itemcd)
        // This is checked before the progress bar, so a missing profile never starts a fetch.
        if (profileDatas.size == 0) {
            showAlertDialog(this, Prefix.preResultProfileNothingMainMessage, Prefix.preResultProfileNothingSubMessage, "OK", presentRegister)
            return
        }
        // 二人用メニューは相手のプロフィールが必要
        if (contentsInfoParams.person == "2" && profileDatas.last().targetFullName == "") {
            showAlertDialog(this, Prefix.preResultProfileShortageMainMessage, Prefix.preResultProfileShortageSubMessage, "OK", presentRegister)
            return
        }
        // 進行状況バーの表示中は取得中なので何もしない
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        if (progressBar.visibility == View.VISIBLE) return
        // The bar is set before the call, so the check above turns away a second tap until one of
        // the callbacks hides it again.
        progressBar.visibility = View.VISIBLE
        CommonMethods.savePreResult(
            realmManager,
            spm,
            contentsInfoParams.appCode,
            itemcd,
            {
                progressBar.visibility = View.GONE
                // Index -1 marks a menu-list entry rather than a history row, so ResultActivity
                // falls back to lastProfile.
                realmManager.saveSelectedData(contentsInfoParams.appCode, itemcd, javaClass.simpleName, -1)
                presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
            },
            {
                progressBar.visibility = View.GONE
                showAlertDialog(this, "エラー", "鑑定結果の取得に失敗しました。", "OK") {}
            }
        )
    }
}
