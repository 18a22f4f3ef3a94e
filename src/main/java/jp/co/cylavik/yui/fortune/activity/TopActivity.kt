/*
 * Builds and runs the app's top screen: onCreate reads menu records, profiles and the current
 * selection through realmManager and fills one long scroll view section by section, from the daily
 * reading and first-visit tiles through free, new, updated, special, ranking, premium and
 * per-category menu lists, then ads and the tarot and see-through pickers. Drawer and shortcut
 * buttons either open other screens with presentNextActivity or close the drawer and smooth-scroll
 * to a section's y offset. Menu taps end in sendPreResult or sendResult; the latter shows the
 * progress bar until its fetch completes and then opens the result or registration screen. Flags
 * and counters that persist between launches live in spm, and views built in code take ids from
 * idManager, whose beforeId later anchors the next view in a RelativeLayout. onStart announces
 * newly released menus, asks for a review and checks for new notices, while onResume refreshes the
 * subscription line.
 */
package jp.co.cylavik.yui.fortune.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide

import io.realm.RealmResults
import io.realm.Sort

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import kotlin.jvm.internal.Ref

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.commons.CommonMethods
import jp.co.cylavik.yui.fortune.commons.showAlertDialog
import jp.co.cylavik.yui.fortune.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.cylavik.yui.fortune.make.classes.convertDpToPixel
import jp.co.cylavik.yui.fortune.make.classes.makeImage
import jp.co.cylavik.yui.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.yui.fortune.make.classes.makeSubMenu
import jp.co.cylavik.yui.fortune.make.classes.makeText
import jp.co.cylavik.yui.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.yui.fortune.model.realm.ProfileParams
import jp.co.cylavik.yui.fortune.model.realm.SelectedDataParams

/**
 * Everything on the screen is built in onCreate in a fixed order. The drawer's category shortcuts
 * depend on the category section built near its end, and the tarot and see-through setups run
 * last, so their selected-menu buttons already carry an itemcd in their tag when the setups start.
 */
class TopActivity : CustomActivity() {
    /**
     * Assigned only in the first-visit branch of onCreate and read only there. On later launches
     * it is never initialised, so reading it on that path would throw.
     */
    private lateinit var selectedDataParams: SelectedDataParams
    /**
     * Ids of the category heading images, appended in menuCategories order while the category
     * section is built. A drawer category item whose tag is n scrolls to the heading at position
     * n, so the order of this list must match the drawer's tags.
     */
    var categoryTitleViewIds: ArrayList<Int> = ArrayList()
    /**
     * Position matters twice: index i selects the heading drawable named top_tab_category_title
     * plus i, and the same index is what the drawer's category tags refer to. Each name is also
     * stored in spm.shownMenuListCategory when that category's show-more button is tapped.
     */
    private val menuCategories = listOf(
        "あの人の気持ち", "結婚", "片想い", "不倫", "出会い",
        "人生", "復縁", "仕事", "2人の宿縁", "官能", "恋の行方", "苦しい恋"
    )

    /**
     * Suppresses the lint warning about concatenated strings passed to setText, which this method
     * does for dates, notices and the daily excerpt.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below, because every lookup in this
        // method depends on views declared in activity_top.
        setContentView(R.layout.activity_top)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        // 定期購入の表示
        val navigationContractDescription = findViewById<TextView>(R.id.navigationContractDescription)
        // onResume sets the same text again, so the line is refreshed each time the screen comes
        // back to the foreground.
        navigationContractDescription.text = CommonMethods.getMonthlyContractDateToString(spm)

        // ナビゲーションを開くボタン
        findViewById<Button>(R.id.topBarNavigationButton).setOnClickListener {
            // The drawer opens from the end edge, which is the right side in left-to-right
            // layouts. Every close call below uses the same edge.
            findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.END)
        }

        // 更新ボタン
        findViewById<Button>(R.id.topBarUpdateButton).setOnClickListener {
            // ランチアクティビティを表示
            val intent = Intent(this, LaunchActivity::class.java)
            // The update button reopens the launch screen rather than reloading in place, using
            // the same right-side transition as the drawer links.
            presentNextActivity(this, intent, false, "right")
        }
        // ナビゲーションを閉じるボタン
        findViewById<Button>(R.id.naviCloseButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
        }

        // 占い師紹介ボタン
        findViewById<TextView>(R.id.fortuneTellerButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val intent = Intent(this, FortuneTellerActivity::class.java)
            presentNextActivity(this, intent, false, "right")
        }

        // 占い紹介ボタン
        findViewById<TextView>(R.id.divinationIntroductionButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val intent = Intent(this, DivinationIntroductionActivity::class.java)
            presentNextActivity(this, intent, false, "right")
        }

        // 占い履歴ボタン
        findViewById<TextView>(R.id.appraisalHistoryButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val intent = Intent(this, AppraisalHistoryActivity::class.java)
            presentNextActivity(this, intent, false, "right")
        }

        // プロフィール登録ボタン
        findViewById<TextView>(R.id.profileButton).setOnClickListener {
            // Before registration is opened from the drawer, the stored selection is reset to an
            // empty itemcd and beforeViewName with history index -1. The shortcut image further
            // down opens the same screen without this reset.
            realmManager.saveSelectedData(Prefix.appCode, "", "", -1)
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val intent = Intent(this, RegisterActivity::class.java)
            presentNextActivity(this, intent, false, "right")
        }

        // おすすめアプリナビ
        findViewById<TextView>(R.id.fortuneAppNaviButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val intent = Intent(this, FortuneAppNaviActivity::class.java)
            presentNextActivity(this, intent, false, "right")
        }

        // 各種案内へ誘導するボタン
        // 占い師紹介
        findViewById<ImageView>(R.id.topVariousTellerInfoButton).setOnClickListener {
            val intent = Intent(this, FortuneTellerActivity::class.java)
            // The in-page shortcut images and footer links pass "left" as the transition
            // direction, while the drawer entries pass "right" for the same destinations.
            presentNextActivity(this, intent, false, "left")
        }
        // 占い紹介
        findViewById<ImageView>(R.id.topVariousTelingInfoButton).setOnClickListener {
            val intent = Intent(this, DivinationIntroductionActivity::class.java)
            presentNextActivity(this, intent, false, "left")
        }
        // 占い履歴
        findViewById<ImageView>(R.id.topVariousAppraisalHistoryButton).setOnClickListener {
            val intent = Intent(this, AppraisalHistoryActivity::class.java)
            presentNextActivity(this, intent, false, "left")
        }
        // プロフィール登録
        findViewById<ImageView>(R.id.topVariousProfileButton).setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            presentNextActivity(this, intent, false, "left")
        }
        // おすすめアプリナビ
        findViewById<ImageView>(R.id.topVariousOsusumeButton).setOnClickListener {
            val intent = Intent(this, FortuneAppNaviActivity::class.java)
            presentNextActivity(this, intent, false, "left")
        }

        // よくある質問ボタン
        findViewById<TextView>(R.id.faqButton).setOnClickListener {
            val intent = Intent(this, QuestionsActivity::class.java)
            presentNextActivity(this, intent, false, "left")
        }

        // 利用規約ボタン
        findViewById<TextView>(R.id.termsButton).setOnClickListener {
            val intent = Intent(this, TermsActivity::class.java)
            presentNextActivity(this, intent, false, "left")
        }

        // 特定商取引法ボタン
        findViewById<TextView>(R.id.specifiedButton).setOnClickListener {
            val intent = Intent(this, SpecifiedCommerceActivity::class.java)
            presentNextActivity(this, intent, false, "left")
        }

        // お問い合わせボタン
        findViewById<TextView>(R.id.contactUsButton).setOnClickListener {
            // Builds a mail draft: an ACTION_SENDTO intent with a mailto URI, the fixed subject,
            // and a body template whose placeholder is replaced with device information.
            val intent = Intent()
            intent.action = Intent.ACTION_SENDTO
            intent.type = "text/plain"
            intent.data = Uri.parse("mailto:support@mail.example")
            // The description is the device codename inside brackets followed by "Android" and the
            // OS release string. It takes the place of the <description> placeholder in the
            // template below.
            val description = " 【" + Build.DEVICE + "】　Android " + Build.VERSION.RELEASE
            val mailSubject = "問い合わせ：YuiFortune"
            val mailSignature =
                "平素は唯ひかり占いをご愛顧いただき誠にありがとうございます。\n" +
                        "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n" +
                        "\n" +
                        "◆端末情報：<description>\n" +
                        "◆メニュー名：\n" +
                        "◆お名前：\n" +
                        "◆お問い合わせ内容：\n" +
                        "\n" +
                        "\n"
            // Only the first labelled line of the template carries the placeholder; the other
            // labelled lines are left empty for the user to fill in.
            val mailTextVar = mailSignature.replace("<description>", description)
            intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject)//件名
            intent.putExtra(Intent.EXTRA_TEXT, mailTextVar)//本文
            startActivity(intent)
        }

        // ナビゲーションから各セクションへスクロール
        // トップに戻る
        findViewById<TextView>(R.id.navigationTopButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            // Scrolling to 0,0 returns to the very top. The top-bar logo at the end of this list
            // does the same.
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0,0)
        }
        // NEWメニュー
        findViewById<TextView>(R.id.navigationNewButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeMenu = findViewById<LinearLayout>(R.id.topNewMenu)
            // View.y is the section's top within its parent plus any translation. It is read at
            // tap time, after layout, so the scroll target reflects the section's current position
            // and not its position during onCreate.
            scrollView.smoothScrollTo(0,changeMenu.y.toInt())
        }
        // お悩み
        findViewById<TextView>(R.id.navigationOnayamiButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeMenu = findViewById<RelativeLayout>(R.id.topOnayami)
            // Each section link follows the same pattern: it closes the drawer first, then scrolls
            // the page, so both happen together.
            scrollView.smoothScrollTo(0,changeMenu.y.toInt())
        }
        // 無料メニュー
        findViewById<TextView>(R.id.navigationFreeMenusButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeMenu = findViewById<LinearLayout>(R.id.topFreeMenu)
            scrollView.smoothScrollTo(0,changeMenu.y.toInt())
        }
        // 追加更新メニュー
        findViewById<TextView>(R.id.navigationAdditionalUpdateButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeMenu = findViewById<LinearLayout>(R.id.topAdditionalUpdateMenu)
            scrollView.smoothScrollTo(0,changeMenu.y.toInt())
        }
        // 特選メニュー
        findViewById<TextView>(R.id.navigationSpecialButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeMenu = findViewById<LinearLayout>(R.id.topSpecialMenu)
            scrollView.smoothScrollTo(0,changeMenu.y.toInt())
        }
        // タロット占い
        findViewById<TextView>(R.id.navigationTarotButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeRelativeLayout = findViewById<RelativeLayout>(R.id.topTarotMain)
            scrollView.smoothScrollTo(0,changeRelativeLayout.y.toInt())
        }
        // 透視
        findViewById<TextView>(R.id.navigationSeeThroughButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeRelativeLayout = findViewById<RelativeLayout>(R.id.topSeeThroughMain)
            scrollView.smoothScrollTo(0,changeRelativeLayout.y.toInt())
        }
        // ランキング
        findViewById<TextView>(R.id.navigationRankingButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeMenu = findViewById<LinearLayout>(R.id.topRankingMenu)
            scrollView.smoothScrollTo(0,changeMenu.y.toInt())
        }
        // 有料メニュー
        findViewById<TextView>(R.id.navigationPremiumButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeMenu = findViewById<LinearLayout>(R.id.topPremiumMenu)
            scrollView.smoothScrollTo(0,changeMenu.y.toInt())
        }
        // カテゴリーから探す
        findViewById<TextView>(R.id.navigationCategoryButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            val scrollView = findViewById<ScrollView>(R.id.scrollView)
            val changeMenu = findViewById<LinearLayout>(R.id.topCategoryMenu)
            scrollView.smoothScrollTo(0,changeMenu.y.toInt())
        }
        // 上部バーロゴ
        findViewById<ImageView>(R.id.topBarTitle).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0,0)
        }
        // ナビゲーションのカテゴリー一覧
        val childCount = findViewById<LinearLayout>(R.id.naviCategoryList).childCount
        for (i in 0 until childCount) {
            val child = findViewById<LinearLayout>(R.id.naviCategoryList).getChildAt(i)
            // categoryTitleViewIds is filled further down in onCreate, but it is only read at tap
            // time, so all headings exist by then.
            child.setOnClickListener { view ->
                // タグのカテゴリー番号に対応する見出しまでスクロール
                var distance = 0
                var categoryIndex = 0
                // Walks categoryTitleViewIds, reading each heading's y until the running index
                // equals the tapped item's tag. For a tag of 2 it reads headings 0, 1 and 2 and
                // stops with the third heading's y. A tag past the end leaves the last heading's
                // y, and an empty list leaves 0, the top of the page. The tag must hold an integer
                // string, because toInt() throws otherwise.
                for (categoryTitleViewId in categoryTitleViewIds) {
                    // The y is measured within topCategoryMenuList, where every heading was added.
                    distance = findViewById<RelativeLayout>(R.id.topCategoryMenuList).findViewById<View>(categoryTitleViewId).y.toInt()
                    if (view.tag.toString().toInt() == categoryIndex) {
                        break
                    }
                    categoryIndex += 1
                }
                findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.END)
                findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0,distance)
            }
        }

        // Realmデータベースからプロフィールデータを取得
        val profileDatas = realmManager.profile

        // 初回表示時の処理
        if (!spm.isFirstTopShown) {
            // 選択されているデータを取得
            selectedDataParams = realmManager.selectedData

            // 一部鑑定結果からの遷移かどうか
            val shownTrial = selectedDataParams.beforeViewName.contains("Partly")

            // free002 のコンテンツ情報を取得
            val freeSubMenuContentsInfoData = realmManager.getContentsInfo(Prefix.appCode, Prefix.basicFortuneItemcd1)
            // タイトル帯
            val firstMenuTitle = makeMenuTitle(
                spm,
                this,
                idManager,
                freeSubMenuContentsInfoData,
                Prefix.displaySize.x,
                true,
                true,
                true,
                0,
                0
            ) {}
            // This branch runs only while spm.isFirstTopShown is false. The flag is set at the end
            // of the branch, after all tiles are built, so a failure during building leaves it
            // false and the branch runs again next time. The title strip receives an empty block,
            // whereas the list titles further down receive a block that calls sendPreResult.
            findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(firstMenuTitle)

            // An index of -1 means no history entry is selected. Otherwise the entry's profile is
            // fetched and asserted with !!, so a history entry whose profile no longer exists
            // throws here.
            if (selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
                val appraisalHistoryParams = realmManager.getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)
                realmManager.getProfile(appraisalHistoryParams.profileId)!!
            }

            // free002 の説明文を取得
            val preResultDatas = realmManager.getPreResult(Prefix.basicFortuneItemcd1)
            val subMenuDatas = realmManager.getResultSubMenu(Prefix.basicFortuneItemcd1)

            // Both lists are indexed by the same i, so the pre-result list must have at least as
            // many entries as the sub-menu list and be in matching order. A shorter list fails on
            // the index or on !!. shownTrial is true when beforeViewName contains Partly anywhere;
            // it is only passed on to makeSubMenu.
            for (i in 0 until subMenuDatas.size) {
                // Each tile gets its own full-width RelativeLayout wrapper before going into
                // subMenuLinearLayout.
                val parentLayout = RelativeLayout(this, null)
                parentLayout.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)

                // サブメニューデータを取得
                val subMenuParams = subMenuDatas[i]!!
                // プリ結果データを取得
                val preResultParams = preResultDatas[i]!!

                // サブメニュー説明文タイルを生成
                val subMenu = makeSubMenu(
                    this,
                    spm,
                    idManager,
                    freeSubMenuContentsInfoData,
                    preResultParams,
                    subMenuParams,
                    "",
                    false,
                    shownTrial,
                    false
                ) {}

                // A fresh id from idManager lets views created later that ask for
                // idManager.beforeId anchor to this tile.
                subMenu.id = idManager.newId
                parentLayout.addView(subMenu)
                // 説明文レイアウトに追加
                findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(parentLayout)
            }

            // 初回表示のフラグをたてておく
            spm.isFirstTopShown = true
        } else {
            // 2回目以降は初回用の画像を非表示
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.firstTopImg).visibility = View.GONE
            // On later visits the three first-visit images are set to GONE. GONE removes them from
            // layout, so the sections below move up instead of leaving blank space.
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.motif1_8).visibility = View.GONE

        }
        // デイリー占い [free001] の取得
        val dailyResultSubMenuDatas = realmManager.getResultSubMenu(Prefix.dailyFortuneItemcd)

        val topDailyShowNext = findViewById<TextView>(R.id.topDailyShowNext)
        topDailyShowNext.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // Tap Event
        findViewById<TextView>(R.id.topDailyText).setOnClickListener {
            // Both the excerpt and its show-more label open the full daily result with an empty
            // beforeViewName.
            sendResult(Prefix.dailyFortuneItemcd, profileDatas, "")
        }
        findViewById<TextView>(R.id.topDailyShowNext).setOnClickListener {
            sendResult(Prefix.dailyFortuneItemcd, profileDatas, "")
        }

        // 上部固定表示のテキストは文字列切り取り
        // 欲しい文字数を設定
        val maxLength = 87
        val startIndex = 0
        // Only the first daily entry is used, through [0]!!, so this query needs at least one
        // result. Worked values for the body length: 200 gives 87 characters, 100 gives 87, 87
        // gives 69 (87 × 0.8 = 69.6, truncated), 50 gives 40, and an empty body gives 0, in which
        // case the view shows only the ellipsis.
        val endIndex = if (dailyResultSubMenuDatas[0]!!.body.length > maxLength) {
            // 87文字を超える場合は87文字まで
            maxLength
        } else {
            // テキストの８割を表示
            (dailyResultSubMenuDatas[0]!!.body.length * 0.8).toInt()
        }

        findViewById<TextView>(R.id.topDailyText).text = dailyResultSubMenuDatas[0]!!.body.substring(startIndex, endIndex) + "..."

        // 画面幅の割合を求める
        val widthRatio = Prefix.displaySize.x * 1.0f / 1080.0f

        // デイリーテキストの親部分
        val topDailyTextRelativeLayout = findViewById<RelativeLayout>(R.id.topDailyTextRelativeLayout)
        val topDailyTextRelativeLayoutParams =
            topDailyTextRelativeLayout.layoutParams as RelativeLayout.LayoutParams
        // widthRatio is the screen width divided by 1080. On a 1080-wide screen these values come
        // to a start margin of 10 px, a top margin of 10 px, a width of 783 px and a height of 620
        // px. On a 720-wide screen (ratio about 0.667) they come to 7, 6, 522 and 413 px. The
        // params are edited in place before the first layout pass, so the changes apply without
        // another setLayoutParams call.
        topDailyTextRelativeLayoutParams.marginStart = (Prefix.displaySize.x * 0.01).toInt()
        topDailyTextRelativeLayoutParams.topMargin = (10 * widthRatio).toInt()
        topDailyTextRelativeLayoutParams.width = (Prefix.displaySize.x * 0.725).toInt()
        topDailyTextRelativeLayoutParams.height = (620 * widthRatio).toInt()

        // The base size is chosen by width band, checked in order: under 400 gets 30, under 600
        // gets 25, and under 800 gets 21. At 800 or wider, one specific Build.MODEL gets 21.
        // Otherwise, 800 to 1099 gets 15 and 1100 or more gets 12. Because the bands are checked
        // in this order, the model test is only reached at widths of 800 and above.
        val textSize = if (Prefix.displaySize.x < 400) {
            30.0f
        } else if (Prefix.displaySize.x  < 600) {
            25.0f
        } else if (Prefix.displaySize.x  < 800) {
            21.0f
        } else if (Build.MODEL == "SCV46"){
            21.0f
        } else if (Prefix.displaySize.x  < 900) {
            15.0f
        } else if (Prefix.displaySize.x  < 1000) {
            15.0f
        } else if (Prefix.displaySize.x  < 1100) {
            15.0f
        } else {
            12.0f
        }

        // 大画面の補正
        val specificMagnification = if (Prefix.displaySize.x > 2000) {
            // 横が2000超
            0.8f
        } else {
            // The 0.8 factor applies only above 2000 px. The size is assigned through
            // setTextSize(float), which takes scaled pixels, so the final number is treated as sp.
            // For a 1080-wide screen it is 15 × 1.0 × 1.0 = 15, for 1440 it is 12 × 1.333 × 1.0 =
            // 16, and for 2160 it is 12 × 2.0 × 0.8 = 19.2.
            1.0f
        }

        // サイズ
        findViewById<TextView>(R.id.topDailyText).textSize = textSize * widthRatio * specificMagnification

        // テキストの親部分に合わせる
        val topDailyTextParams =
            findViewById<TextView>(R.id.topDailyText).layoutParams as RelativeLayout.LayoutParams
        // These sizes come from the parent values set above. With a 783 × 620 parent, the text box
        // is 567 × 434 px, with 117 px side margins and a 62 px top margin.
        topDailyTextParams.width = (topDailyTextRelativeLayoutParams.width * 0.725).toInt()
        topDailyTextParams.height = (topDailyTextRelativeLayoutParams.height * 0.7).toInt()
        topDailyTextParams.setMargins(
            (topDailyTextRelativeLayoutParams.width * 0.15).toInt(),
            (topDailyTextRelativeLayoutParams.height * 0.1).toInt(),
            (topDailyTextRelativeLayoutParams.width * 0.15).toInt(),
            0
        )

        // 「続きを見る」
        findViewById<TextView>(R.id.topDailyShowNext).textSize = textSize * widthRatio * specificMagnification
        val topDailyShowNextParams = findViewById<TextView>(R.id.topDailyShowNext).layoutParams as RelativeLayout.LayoutParams
        // The top margin is a raw 20 px and is not scaled. The end margin reuses 10% of the
        // parent's height, which is 62 px for a 620 px parent.
        topDailyShowNextParams.setMargins(0, 20, (topDailyTextRelativeLayoutParams.height * 0.1).toInt(), 0)

        // 無料メニュー
        val topFreeMenuContentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("category", "完全無料").or().contains("category", "限定無料").findAll().sort("orderNum", Sort.ASCENDING)

        // topFreeMenuContentsInfoDatas holds the entries whose category contains either free
        // label, in orderNum order; it feeds both the upcoming notice and the free list below.
        // This list collects, in that order, the itemcds for which checkMenuReleased returns
        // false, and the notice bars read it from its end.
        val noticeMenus = ArrayList<String>()
        for (menu in topFreeMenuContentsInfoDatas) {
            if (!checkMenuReleased(menu)) {
                // まだ公開されていない
                noticeMenus.add(menu.itemcd)
            }
        }

        // 公開日時を「M月d日」形式に変換
        val convertContentsInfoOpenedAtToReleaseDateString = { contentsInfoParams: ContentsInfoParams ->
            val openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
                .parse(contentsInfoParams.openedAt.substring(0, 19).replace("T", " "))
            SimpleDateFormat("M月d日", Locale.JAPAN).format(openedAtDate)
        }
        // With two or more upcoming items, the last one in the list fills bar 1 and the one before
        // it fills bar 2; any earlier items are not shown. With exactly one, bar 2 is removed.
        // With none, both bars and the whole notice section are removed from mainLinearLayout.
        if (noticeMenus.size > 0) {
            val contentsInfoParams =
                realmManager.getContentsInfo(Prefix.appCode, noticeMenus[noticeMenus.size - 1])
            // The date helper takes the first 19 characters of openedAt, turns the T separator
            // into a space, parses the result with the yyyy-MM-dd kk:mm:ss pattern, and formats
            // month and day without leading zeros. An openedAt shorter than 19 characters throws
            // from substring.
            findViewById<TextView>(R.id.noticeFreeMenu1Notice).text =
                convertContentsInfoOpenedAtToReleaseDateString(contentsInfoParams) + "公開予定"
            // Both upper- and lower-case <br> tags in the name become line breaks; a tag in mixed
            // case stays as text.
            findViewById<TextView>(R.id.noticeFreeMenu1Text).text =
                contentsInfoParams.name.replace("<br>", "\n").replace(
                    "<BR>",
                    "\n"
                )
            if (noticeMenus.size > 1) {
                val contentsInfoParams =
                    realmManager.getContentsInfo(Prefix.appCode, noticeMenus[noticeMenus.size - 2])
                findViewById<TextView>(R.id.noticeFreeMenu2Notice).text =
                    convertContentsInfoOpenedAtToReleaseDateString(contentsInfoParams) + "公開予定"
                findViewById<TextView>(R.id.noticeFreeMenu2Text).text =
                    contentsInfoParams.name.replace("<br>", "\n").replace(
                        "<BR>",
                        "\n"
                    )
            } else {
                // 公開予定が一つだけなので、二つ目のバーを削除
                val parent =
                    findViewById<LinearLayout>(R.id.noticeFreeMenuMenuBackgroundCenter)
                parent.removeView(findViewById<RelativeLayout>(R.id.noticeFreeMenu2))
            }
        } else {
            // 公開予定の項目がないので、バーと見出しを削除
            var parent =
                findViewById<LinearLayout>(R.id.noticeFreeMenuMenuBackgroundCenter)
            parent.removeView(findViewById<RelativeLayout>(R.id.noticeFreeMenu1))
            parent = findViewById(R.id.noticeFreeMenuMenuBackgroundCenter)
            parent.removeView(findViewById<RelativeLayout>(R.id.noticeFreeMenu2))
            parent = findViewById(R.id.mainLinearLayout)
            parent.removeView(findViewById<LinearLayout>(R.id.noticeFreeMenu))
        }

        // 基本運勢 [タップ処理]
        val touchFreeBasicFortuneButton = {
            sendPreResult(Prefix.basicFortuneItemcd2, profileDatas)
        }
        // Both basic-fortune images share one block, which calls sendPreResult with the second
        // basic-fortune itemcd.
        findViewById<ImageView>(R.id.topFreeBasicFortuneButton1).setOnClickListener {
            touchFreeBasicFortuneButton()
        }
        findViewById<ImageView>(R.id.topFreeBasicFortuneButton2).setOnClickListener {
            touchFreeBasicFortuneButton()
        }

        // 無料メニュー一覧
        for (contentsInfoParams in topFreeMenuContentsInfoDatas) {
            // 別の枠で表示するメニューは除外
            if (Prefix.dailyFortuneItemcd == contentsInfoParams.itemcd
                || Prefix.basicFortuneItemcd1 == contentsInfoParams.itemcd
                || Prefix.basicFortuneItemcd2 == contentsInfoParams.itemcd
                || Prefix.tarotRecommendItemcds.contains(contentsInfoParams.itemcd)
                || Prefix.seeThroughRecommendItemcd.contains(contentsInfoParams.itemcd)
            ) { continue }

            // 公開されていないメニューは表示しない
            if (!checkMenuReleased(contentsInfoParams)) { continue }

            // 購入フラグ有無
            var found = false
            // Items reaching this point are released and are not the daily item, either
            // basic-fortune item, or any tarot or see-through recommendation, because those appear
            // elsewhere on the screen. The purchase lookup uses only the id of the last element of
            // profileDatas. With no profiles, found stays false. profileDatas is read once and
            // captured by every tap handler on this screen.
            if (profileDatas.size > 0) {
                found = realmManager.getAppraisalHistoryFound(Prefix.appCode, contentsInfoParams.itemcd, profileDatas.last()!!.id)
            }
            // The block passed to makeMenuTitle calls sendPreResult with this iteration's itemcd.
            // Each block captures its own contentsInfoParams.
            val freeMenuTitle = makeMenuTitle(
                spm,
                this,
                idManager,
                contentsInfoParams,
                Prefix.displaySize.x,
                true,
                found,
                false,
                0,
                0
            ) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }
            findViewById<LinearLayout>(R.id.topFreeMenuList).addView(freeMenuTitle)

            // 5件に達したら「続きを見る」ボタンを置いて終了
            if (findViewById<LinearLayout>(R.id.topFreeMenuList).childCount >= 5) {
                // The count covers every child of topFreeMenuList. Once it reaches five, a
                // show-more button is appended and the loop stops, so further released items are
                // listed only on MenuListActivity.
                val showNextButton = createShowNextButton {
                    // 一覧で表示するカテゴリーを指定
                    spm.shownMenuListCategory = "free"
                    // MenuListActivity learns which list to show from spm.shownMenuListCategory,
                    // which is set just before the activity opens.
                    val intent = Intent(this, MenuListActivity::class.java)
                    presentNextActivity(this, intent, false, "right")
                }
                // The button is 120 dp wide and centred. The other sections repeat this block with
                // their own margins.
                val showNextButtonParams = LinearLayout.LayoutParams(convertDpToPixel(this@TopActivity, 120.0f), wrapContent)
                showNextButtonParams.gravity = Gravity.CENTER
                showNextButtonParams.topMargin = convertDpToPixel(this@TopActivity, 5.0f)
                findViewById<LinearLayout>(R.id.topFreeMenuList).addView(showNextButton, showNextButtonParams)
                break
            }
        }

        // NEWメニュー（公開日の新しい順）
        for(contentsInfoParams in realmManager.getContentsInfo(Prefix.appCode).sort("openedAt", Sort.DESCENDING)) {
            // 公開されていないメニューは表示しない
            if (!checkMenuReleased(contentsInfoParams)) { continue }

            // 購入フラグ有無
            var found = false
            if (profileDatas.size > 0) {
                found = realmManager.getAppraisalHistoryFound(Prefix.appCode, contentsInfoParams.itemcd, profileDatas.last()!!.id)
            }
            // The open time is parsed by a formatter with no zone set, so the parse uses the
            // device's default zone. The fields are then read from a calendar in Asia/Tokyo, and
            // the two agree when the device is set to that zone.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            val contentsOpenDateString = contentsInfoParams.openedAt.substring(0, 19).replace("T", " ")
            val contentsOpenDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(contentsOpenDateString)
            calendar.time = contentsOpenDate

            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, so 1 is added for display.
            val month = calendar.get(Calendar.MONTH) + 1
            val dayOfMonth = calendar.get(Calendar.DATE)
            val dateText = "" + year + "年" + month + "月" + dayOfMonth + "日公開【new】"

            val tv = makeText(this, dateText, 14.0f, Color.WHITE)
            val contentsOpenDateTopMargin = convertDpToPixel(this, 5.0f)
            val contentsOpenDateLeftMargin = convertDpToPixel(this, 20.0f)

            // addView without params gives the TextView default LinearLayout params. That is why
            // the cast on the next line holds and why the margins can still be edited after
            // adding.
            findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter).addView(tv)
            val openTimeTextParams = tv.layoutParams as LinearLayout.LayoutParams
            // setMargins takes left, top, right and bottom in that order, giving 20 dp on the left
            // and 5 dp on the other three sides.
            openTimeTextParams.setMargins(contentsOpenDateLeftMargin, contentsOpenDateTopMargin, contentsOpenDateTopMargin, contentsOpenDateTopMargin)

            val newMenuTitle = makeMenuTitle(
                spm,
                this,
                idManager,
                contentsInfoParams,
                Prefix.displaySize.x,
                true,
                found,
                false,
                0,
                0
            ) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }
            findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter).addView(newMenuTitle)

            // Every released item adds two children, a date line and a title. The check at 10
            // therefore stops after five items when the container starts empty.
            if(findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter).childCount >= 10) { break }
        }

        // お悩みメニュー
        val onayamiContentsInfoDatas = realmManager.getContentsInfo(Prefix.onayamiAppCode)
        // The candidates come from the worry menus' own app code, not the main one.
        var isOnayamiRefleshing = false
        // Shared by refleshOnayamiButtons and the three tap handlers. Each tap reads the list
        // current at tap time, so a refresh changes what the buttons open.
        var onayamiRandomMenuContentsInfo = ArrayList<ContentsInfoParams>()
        // 候補からランダムに3件選び、ボタンに表示する
        fun refleshOnayamiButtons() {
            // Returns at once if the flag is already set. The flag is set at the start of each
            // call and cleared at its end.
            if (isOnayamiRefleshing) return
            isOnayamiRefleshing = true
            // Picks up to three distinct entries. With fewer candidates only that many buttons get
            // new text, and a tap on the others opens nothing.
            onayamiRandomMenuContentsInfo = ArrayList(onayamiContentsInfoDatas.shuffled().take(3))
            val onayamiButtons = listOf(
                findViewById<Button>(R.id.topOnayamiButton1),
                findViewById<Button>(R.id.topOnayamiButton2),
                findViewById<Button>(R.id.topOnayamiButton3)
            )
            // Button i shows entry i, so the button text and the entry sent on tap stay paired.
            for (i in 0 until onayamiRandomMenuContentsInfo.size) {
                onayamiButtons[i].text = onayamiRandomMenuContentsInfo[i].name.replace("<br>", "\n").replace("<BR>", "\n")
            }
            isOnayamiRefleshing = false
        }
        refleshOnayamiButtons()
        findViewById<Button>(R.id.topOnayamiRefleshButton).setOnClickListener {
            refleshOnayamiButtons()
        }
        // ランダムで選んだメニューを見る（３種類）
        findViewById<Button>(R.id.topOnayamiButton1).setOnClickListener {
            // getOrNull makes a tap on a button that has no entry do nothing.
            onayamiRandomMenuContentsInfo.getOrNull(0)?.let { sendPreResult(it.itemcd, profileDatas) }
        }
        findViewById<Button>(R.id.topOnayamiButton2).setOnClickListener {
            onayamiRandomMenuContentsInfo.getOrNull(1)?.let { sendPreResult(it.itemcd, profileDatas) }
        }
        findViewById<Button>(R.id.topOnayamiButton3).setOnClickListener {
            onayamiRandomMenuContentsInfo.getOrNull(2)?.let { sendPreResult(it.itemcd, profileDatas) }
        }

        // 追加更新メニュー
        var menuCount = 0
        // menuCount counts titles added to this section, including the one that triggers the
        // show-more button. The query returns entries whose flags contain hot, newest openedAt
        // first.
        val additionalUpdateContentsInfoDatas = realmManager
            .getContentsInfoQuery(Prefix.appCode).contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING)

        // Counts how many of the leading titles have had their sub-menu cards added; the check
        // below limits this to the first two.
        var subMenuShownCount = 0
        // The icon's side is 5% of the screen width, which is 54 px on a 1080-wide screen. The
        // same value is used as its start margin.
        val iconWidth = (Prefix.displaySize.x * 0.05).toInt()
        for (i in 0 until additionalUpdateContentsInfoDatas.size) {
            // Only paid entries are shown: price is compared as a string, so only the exact text 0
            // is skipped as free. Unreleased entries are skipped next.
            val contentsInfoParams = additionalUpdateContentsInfoDatas[i]!!
            // 無料メニューと未公開メニューは表示しない
            if(contentsInfoParams.price == "0") { continue }
            if (!checkMenuReleased(contentsInfoParams)) { continue }

            // 購入フラグ有無
            var found = false
            if (profileDatas.size > 0) {
                found = realmManager.getAppraisalHistoryFound(Prefix.appCode, contentsInfoParams.itemcd, profileDatas.last()!!.id)
            }
            val newsMenuTitle = makeMenuTitle(
                spm,
                this,
                idManager,
                contentsInfoParams,
                Prefix.displaySize.x,
                true,
                found,
                false,
                0,
                0
            ) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }
            findViewById<LinearLayout>(R.id.topAdditionalUpdateMenuBackgroundCenter).addView(newsMenuTitle)

            // Walkthrough: the first four titles have menuCount 1 to 4 and stay in the first
            // branch, and the first two of them also get cards. The fifth title is added before
            // this check, so it is shown; then the show-more button is appended and the loop ends.
            menuCount++
            if (menuCount < 5) {
                // 先頭2件まではサブメニュー一覧も表示
                if (subMenuShownCount <= 1) {
                    // One card row is built per pre-result entry of this item. The rows are
                    // stacked in a vertical LinearLayout that is added after the title.
                    val preResultSubMenuDatas = realmManager.getPreResult(contentsInfoParams.itemcd)
                    val cardLayout = LinearLayout(this, null)
                    cardLayout.orientation = LinearLayout.VERTICAL
                    for (j in 0 until preResultSubMenuDatas.size) {
                        val preResultSubMenuParams = preResultSubMenuDatas[j]!!

                        val cardCell = RelativeLayout(this@TopActivity, null)
                        val cardCellParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        val icon = ImageView(this@TopActivity, null)
                        icon.adjustViewBounds = true
                        icon.scaleType = ImageView.ScaleType.FIT_XY
                        icon.setImageResource(R.drawable.top_additional_update_sub_menu_icon)
                        // The icon takes a new id, so idManager.beforeId names it until the
                        // guidance line takes another id.
                        icon.id = idManager.newId
                        val iconParams = RelativeLayout.LayoutParams(iconWidth, iconWidth)
                        iconParams.marginStart = iconWidth
                        cardCell.addView(icon, iconParams)

                        // 公開までの日数による案内文
                        val differenceDays = getSubMenuOpenedAtDifferenceDays(preResultSubMenuParams.openedAt)
                        // A positive day count d gives d followed by the days-later label, for
                        // every row, including the first. At zero or below, a user without a
                        // contract date sees the membership prompt and a user with one sees
                        // nothing. At zero or below, the first row never gets guidance. For
                        // example, d = 3 on the first row still shows the 3-day label.
                        var guidanceText = differenceDays.toString() + "日後公開"
                        if (differenceDays <= 0) {
                            guidanceText = if (spm.contractDate == "") {
                                "月額会員登録で閲覧可能"
                            } else {
                                ""
                            }
                            // 先頭のサブメニューは案内なし
                            if (j == 0) {
                                guidanceText = ""
                            }
                        }
                        val title = makeText(this@TopActivity, preResultSubMenuParams.subMenuTitle.replace("<br>", "\n"), 14.0f, Color.BLACK)
                        val titleParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        // beforeId is read here while it still names the icon, so the title is
                        // placed to the icon's right.
                        titleParams.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
                        titleParams.bottomMargin = convertDpToPixel(this@TopActivity, 10.0f)
                        // Guidance is added only for items not already purchased. Its params read
                        // beforeId before the guidance takes a new id, so it also sits right of
                        // the icon. The title is then placed below beforeId, which now names the
                        // guidance line.
                        if (guidanceText != "" && !found) {
                            val guidance = makeText(this@TopActivity, guidanceText, 14.0f, Color.RED)
                            val guidanceParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                            guidanceParams.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
                            guidance.id = idManager.newId
                            cardCell.addView(guidance, guidanceParams)
                            titleParams.addRule(RelativeLayout.BELOW, idManager.beforeId)
                        }
                        cardCell.addView(title, titleParams)
                        cardLayout.addView(cardCell,cardCellParams)
                    }
                    findViewById<LinearLayout>(R.id.topAdditionalUpdateMenuBackgroundCenter).addView(cardLayout)
                    // The count rises only after a card block is added, so exactly the first two
                    // titles of this section get cards.
                    subMenuShownCount++
                }
            } else {
                val showNextButton = createShowNextButton {
                    // 一覧で表示するカテゴリーを指定
                    spm.shownMenuListCategory = "additional"
                    val intent = Intent(this, MenuListActivity::class.java)
                    presentNextActivity(this, intent, false, "right")
                }
                val showNextButtonParams = LinearLayout.LayoutParams(convertDpToPixel(this@TopActivity, 120.0f), wrapContent)
                showNextButtonParams.gravity = Gravity.CENTER
                showNextButtonParams.topMargin = convertDpToPixel(this@TopActivity, 20.0f)
                findViewById<LinearLayout>(R.id.topAdditionalUpdateMenuBackgroundCenter).addView(showNextButton, showNextButtonParams)
                break
            }
        }

        // 特選メニュー
        val topSpecialMenuContentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("flags", "popular").findAll().sort("openedAt", Sort.DESCENDING)
        // Takes entries flagged popular, newest first. Like the free list, this section stops at
        // five children and appends a show-more button.
        for (contentsInfoParams in topSpecialMenuContentsInfoDatas) {
            // 公開されていないメニューは表示しない
            if (!checkMenuReleased(contentsInfoParams)) { continue }

            // 購入フラグ有無
            var found = false
            if (profileDatas.size > 0) {
                found = realmManager.getAppraisalHistoryFound(Prefix.appCode, contentsInfoParams.itemcd, profileDatas.last()!!.id)
            }

            val specialMenuTitle = makeMenuTitle(
                spm,
                this,
                idManager,
                contentsInfoParams,
                Prefix.displaySize.x,
                true,
                found,
                false,
                0,
                0
            ) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }
            findViewById<LinearLayout>(R.id.topSpecialMenuBackgroundCenter).addView(specialMenuTitle)

            // 5件に達したら「続きを見る」ボタンを置いて終了
            if (findViewById<LinearLayout>(R.id.topSpecialMenuBackgroundCenter).childCount >= 5) {
                val showNextButton = createShowNextButton {
                    // 一覧で表示するカテゴリーを指定
                    spm.shownMenuListCategory = "special"
                    val intent = Intent(this, MenuListActivity::class.java)
                    presentNextActivity(this, intent, false, "right")
                }
                val showNextButtonParams = LinearLayout.LayoutParams(convertDpToPixel(this@TopActivity, 120.0f), wrapContent)
                showNextButtonParams.gravity = Gravity.CENTER
                showNextButtonParams.topMargin = convertDpToPixel(this@TopActivity, 20.0f)
                findViewById<LinearLayout>(R.id.topSpecialMenuBackgroundCenter).addView(showNextButton, showNextButtonParams)
                break
            }
        }

        // GIF画像の読み込み
        val gifNumber = Random().nextInt(4)
        // nextInt(4) yields 0 to 3. The drawable name uses 1 to 4, while the 0-based value indexes
        // gifMenuItemcd, gifMenuFirstText and gifMenuSecondText, so each of those needs at least
        // four entries.
        val gifImageNum = gifNumber + 1
        // getIdentifier looks the drawable up by name at run time and returns 0 when no such
        // resource exists.
        Glide.with(this).load(
            resources
                .getIdentifier(
                    "top_recommend_animation$gifImageNum",
                    "drawable",
                    packageName
                )
        ).into(findViewById<ImageView>(R.id.topGifMenuAnimationGif))

        // 表示中のGIFに対応するメニューへ
        val touchGifMenu = {
            sendPreResult(Prefix.gifMenuItemcd[gifNumber], profileDatas)
        }
        findViewById<TextView>(R.id.topGitMenuRecommendWord1).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.topGitMenuRecommendWord2).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.topGitMenuRecommendWord1).text = Prefix.gifMenuFirstText[gifNumber]
        findViewById<TextView>(R.id.topGitMenuRecommendWord2).text = Prefix.gifMenuSecondText[gifNumber]
        // The animation and both underlined captions share one handler, so all three lead to the
        // menu matching the chosen animation.
        findViewById<ImageView>(R.id.topGifMenuAnimationGif).setOnClickListener { touchGifMenu() }
        findViewById<TextView>(R.id.topGitMenuRecommendWord1).setOnClickListener { touchGifMenu() }
        findViewById<TextView>(R.id.topGitMenuRecommendWord2).setOnClickListener { touchGifMenu() }

        // 透視・タロットの選択メニュー（ボタンのタグにアイテムコードを保持）
        findViewById<Button>(R.id.seeThroughSelectedMenu).setOnClickListener {
            // The tag holds an itemcd assigned by selectSeeThroughMenu. Profiles are queried again
            // at tap time instead of using the captured profileDatas.
            sendPreResult(it.tag.toString(), realmManager.profile)
        }
        // Moves the see-through animation area above its siblings within its parent, in both
        // drawing order and touch handling.
        findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()
        findViewById<Button>(R.id.topTarotSelectedMenu).setOnClickListener {
            sendPreResult(it.tag.toString(), realmManager.profile)
        }

        // ランキング
        for (contentsInfoParams in realmManager.getContentsInfoQuery(Prefix.appCode).contains("flags", "bri").findAll().sort("orderNum", Sort.ASCENDING)) {
            // Ranking entries are those flagged bri, in orderNum order, and no release check or
            // purchase lookup is made for them. The icon name follows the current child count, so
            // the first entry uses top_ranking_icon1, the second top_ranking_icon2, and so on.
            val iconName = "top_ranking_icon" + (findViewById<LinearLayout>(R.id.topRankingMenuBackgroundCenter).childCount + 1)
            val rankingMenuTitle = makeMenuTitle(
                this,
                idManager,
                contentsInfoParams,
                Prefix.displaySize.x,
                iconName
            ) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }
            findViewById<LinearLayout>(R.id.topRankingMenuBackgroundCenter).addView(rankingMenuTitle)
        }

        // 有料メニュー（恋愛・結婚・人生）
        val premiumLoveContentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode)
            .contains("category", "不倫").or()
            .contains("category", "恋愛").or()
            .contains("category", "復縁").or()
            .contains("category", "片想い").or()
            .contains("category", "2人の宿縁").or()
            .contains("category", "官能").or()
            .contains("category", "恋の行方").or()
            .contains("category", "苦しい恋").or()
            .contains("category", "あの人の気持ち").findAll()
            .sort("orderNum", Sort.ASCENDING)
        val premiumMarriageContentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode)
            .contains("category", "結婚").or()
            .contains("category", "出会い").findAll()
            .sort("orderNum", Sort.ASCENDING)
        val premiumLifeContentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode)
            .contains("category", "仕事").or()
            .contains("category", "人生").findAll()
            .sort("orderNum", Sort.ASCENDING)
        // Three groups, each an OR of category substrings in orderNum order. Group i fills
        // premiumParentViews[i], and the same i picks the list key for its show-more button.
        val premiumContentsInfoDatas = listOf(premiumLoveContentsInfoDatas, premiumMarriageContentsInfoDatas, premiumLifeContentsInfoDatas)
        val premiumParentViews = listOf(
            findViewById<LinearLayout>(R.id.topPremiumMenuLove),
            findViewById<LinearLayout>(R.id.topPremiumMenuMarriage),
            findViewById<LinearLayout>(R.id.topPremiumMenuLife)
        )
        for (i in 0 until premiumContentsInfoDatas.size) {
            for (contentsInfoParams in premiumContentsInfoDatas[i]) {
                // おすすめのメニューだけを表示
                if (contentsInfoParams.appCode == Prefix.onayamiAppCode || !contentsInfoParams.flags.contains("recommend")) { continue }
                // Entries whose flags lack recommend, or whose appCode is the worry menus' code,
                // were skipped just above. Unreleased entries are skipped here.
                if (!checkMenuReleased(contentsInfoParams)) { continue }

                // 購入フラグ有無
                var found = false
                if (profileDatas.size > 0) {
                    found = realmManager.getAppraisalHistoryFound(Prefix.appCode, contentsInfoParams.itemcd, profileDatas.last()!!.id)
                }
                val premiumMenuTitle = makeMenuTitle(
                    spm,
                    this,
                    idManager,
                    contentsInfoParams,
                    Prefix.displaySize.x,
                    true,
                    found,
                    false,
                    0,
                    0
                ) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }
                premiumParentViews[i].addView(premiumMenuTitle)

                // The loop continues while the container holds five or fewer children. With an
                // empty container, the sixth title therefore triggers the button, one more than in
                // the free and special sections.
                if (premiumParentViews[i].childCount <= 5) { continue }
                val showNextButton = createShowNextButton {
                    // 一覧で表示するカテゴリーを指定
                    spm.shownMenuListCategory = when (i) {
                        // i is a fresh val on each pass, so each button keeps its own group: 0
                        // opens love, 1 opens marriage, and any other value opens life.
                        0 -> "love"
                        1 -> "marriage"
                        else -> "life"
                    }
                    val intent = Intent(this, MenuListActivity::class.java)
                    presentNextActivity(this, intent, false, "right")
                }
                val showNextButtonParams = LinearLayout.LayoutParams(convertDpToPixel(this@TopActivity, 120.0f), wrapContent)
                showNextButtonParams.gravity = Gravity.CENTER
                showNextButtonParams.topMargin = convertDpToPixel(this@TopActivity, 10.0f)
                showNextButtonParams.bottomMargin = convertDpToPixel(this@TopActivity, 20.0f)
                premiumParentViews[i].addView(showNextButton, showNextButtonParams)
                break
            }
        }

        // カテゴリーから探す
        for (i in 0 until menuCategories.size) {
            // Each category gets one heading plus up to five titles in topCategoryMenuList.
            // Because that is a RelativeLayout, every view is chained below idManager.beforeId,
            // the id of the view added just before it.
            val category = menuCategories[i]
            val categoryContentsInfoDatas = realmManager.getContentsInfoQuery(Prefix.appCode).contains("category", category)
                .findAll().sort("openedAt", Sort.ASCENDING)
            // The heading is anchored below beforeId before it receives its own id. That new id is
            // then recorded for the drawer's category taps.
            val categoryTitle = makeImage(
                this,
                "top_tab_category_title$i",
                Point(Prefix.displaySize.x, wrapContent),
                idManager.beforeId,
                RelativeLayout.BELOW
            )
            categoryTitle.id = idManager.newId
            // Recording happens in menuCategories order, which keeps heading position i in line
            // with drawer tag i.
            categoryTitleViewIds.add(idManager.beforeId)
            findViewById<RelativeLayout>(R.id.topCategoryMenuList).addView(categoryTitle)
            var count = 0
            for (j in 0 until categoryContentsInfoDatas.size) {
                val contentsInfoParams = categoryContentsInfoDatas[j]!!
                // Only released items are shown and counted, so unreleased items do not count
                // toward the five.
                if (checkMenuReleased(contentsInfoParams)) {
                    // 購入フラグ有無
                    var found = false
                    if (profileDatas.size > 0) {
                        found = realmManager.getAppraisalHistoryFound(Prefix.appCode, contentsInfoParams.itemcd, profileDatas.last()!!.id)
                    }
                    val categoryMenuTitle = makeMenuTitle(
                        spm,
                        this,
                        idManager,
                        contentsInfoParams,
                        Prefix.displaySize.x,
                        false,
                        found,
                        false,
                        idManager.beforeId,
                        RelativeLayout.BELOW
                    ) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }
                    categoryMenuTitle.id = idManager.newId
                    val categoryMenuTitleParams = categoryMenuTitle.layoutParams as RelativeLayout.LayoutParams
                    // The cast requires makeMenuTitle to have set RelativeLayout params on the
                    // view, because these params are edited after creation rather than passed to
                    // addView.
                    categoryMenuTitleParams.topMargin = convertDpToPixel(this@TopActivity, 10.0f)
                    findViewById<RelativeLayout>(R.id.topCategoryMenuList).addView(categoryMenuTitle)
                    count++
                }
                // After the fifth shown title, the show-more button is centred below it and the
                // loop for this category ends. A category with fewer than five shown titles gets
                // no button, and the next heading follows its last title.
                if (count < 5) { continue }
                val showNextButton = createShowNextButton {
                    // 一覧で表示するカテゴリーを指定
                    spm.shownMenuListCategory = category
                    val intent = Intent(this, MenuListActivity::class.java)
                    presentNextActivity(this, intent, false, "right")
                }
                val showNextButtonParams = RelativeLayout.LayoutParams(convertDpToPixel(this@TopActivity, 120.0f), wrapContent)
                showNextButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                showNextButtonParams.addRule(RelativeLayout.BELOW, idManager.beforeId)
                showNextButtonParams.topMargin = convertDpToPixel(this@TopActivity, 10.0f)
                showNextButtonParams.bottomMargin = convertDpToPixel(this@TopActivity, 25.0f)
                // The button takes a new id, so the next category's heading is anchored below it.
                showNextButton.id = idManager.newId
                findViewById<RelativeLayout>(R.id.topCategoryMenuList).addView(showNextButton, showNextButtonParams)
                break
            }
        }

        // 広告
        if (spm.showAdFlag == "1") {
            // mixedContentMode exists only from API 21, which is why it is behind the version
            // check. JavaScript is enabled for both views regardless of version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById<WebView>(R.id.advertising1).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                findViewById<WebView>(R.id.advertising2).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            findViewById<WebView>(R.id.advertising1).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.advertising2).settings.javaScriptEnabled = true
            val advertising1Params = findViewById<WebView>(R.id.advertising1).layoutParams as LinearLayout.LayoutParams
            val advertising2Params = findViewById<WebView>(R.id.advertising2).layoutParams as LinearLayout.LayoutParams
            advertising1Params.width = matchParent
            // The height comes from calculationWebViewFitIncreaseWidth for a 640 × 96 size at
            // factor 1.0. Only its y is used, while the width fills the parent.
            advertising1Params.height = calculationWebViewFitIncreaseWidth(this, 1.0f, Point(640, 96)).y
            // setLayoutParams is called after the edit so that the web view lays out again with
            // the new size.
            findViewById<WebView>(R.id.advertising1).layoutParams = advertising1Params
            advertising2Params.width = matchParent
            advertising2Params.height = calculationWebViewFitIncreaseWidth(this, 1.0f, Point(640, 96)).y
            findViewById<WebView>(R.id.advertising2).layoutParams = advertising2Params
            findViewById<WebView>(R.id.advertising1).loadUrl(Prefix.advertisingUrl(1))
            findViewById<WebView>(R.id.advertising2).loadUrl(Prefix.advertisingUrl(2))
        } else {
            // Ads show only when showAdFlag is exactly the string 1. Any other value removes both
            // web views from mainLinearLayout.
            findViewById<LinearLayout>(R.id.mainLinearLayout).removeView(findViewById<WebView>(R.id.advertising1))
            findViewById<LinearLayout>(R.id.mainLinearLayout).removeView(findViewById<WebView>(R.id.advertising2))
        }

        // 透視
        findViewById<ImageView>(R.id.topSeeThroughMotif2).visibility = View.INVISIBLE
        // INVISIBLE hides the two motifs while keeping their space in the layout, unlike GONE.
        findViewById<ImageView>(R.id.topSeeThroughMotif3).visibility = View.INVISIBLE
        var isSeeThroughMenuSelected = false
        // おすすめメニューから1件選び、選択ボタンに割り当てる
        fun selectSeeThroughMenu() {
            // The flag makes any later call within this onCreate do nothing. Collection.random
            // throws if seeThroughRecommendItemcd is empty.
            if (isSeeThroughMenuSelected) return
            isSeeThroughMenuSelected = true
            findViewById<Button>(R.id.seeThroughSelectedMenu).tag = Prefix.seeThroughRecommendItemcd.random()
            showSelectedMenuName(findViewById(R.id.seeThroughSelectedMenu))
        }
        selectSeeThroughMenu()

        // タロット
        val tarotCardIds = listOf(
            R.id.topTarotCard1, R.id.topTarotCard2, R.id.topTarotCard3,
            R.id.topTarotCard4, R.id.topTarotCard5, R.id.topTarotCard6,
            R.id.topTarotCard7, R.id.topTarotCard8, R.id.topTarotCard9
        )
        // All nine card views start with the same image, loaded through Glide.
        for (tarotCardId in tarotCardIds) {
            Glide.with(this).load(R.drawable.top_tarot_card).into(findViewById<ImageView>(tarotCardId))
        }
        // おすすめメニューから1件選び、選択ボタンに割り当てる
        fun selectTarotMenu() {
            // Unlike the see-through picker, this function has no guard, so each call picks again.
            // It also throws if tarotRecommendItemcds is empty.
            findViewById<Button>(R.id.topTarotSelectedMenu).tag = Prefix.tarotRecommendItemcds.random()
            showSelectedMenuName(findViewById(R.id.topTarotSelectedMenu))
        }
        selectTarotMenu()

        // タロットと透視を開始
        TarotSetup(this, profileDatas)()
        // Each setup object is created and then invoked at once through its invoke operator, after
        // both selected-menu buttons have tags. The see-through setup receives a new BooleanRef,
        // which starts false.
        SeeThroughSetup(this, Ref.BooleanRef(), profileDatas)()
    }

    // 選択したメニューの名前をボタンに表示（メニューがなければ選択を促す文のまま）
    private fun showSelectedMenuName(selectedMenuButton: Button) {
        // Looks up the item named by the button's tag. An empty name leaves the button's existing
        // text in place; otherwise <br> tags in either case become line breaks.
        val name = realmManager.getContentsInfo(Prefix.appCode, selectedMenuButton.tag.toString()).name
        if (name != "") selectedMenuButton.text = name.replace("<br>", "\n").replace("<BR>", "\n")
    }

    /**
     * Runs on every return to the foreground, so spm changes made on other screens show up in the
     * drawer's subscription line.
     */
    override fun onResume() {
        super.onResume()

        // 定期購入の表示
        val navigationContractDescription = findViewById<TextView>(R.id.navigationContractDescription)
        navigationContractDescription.text = CommonMethods.getMonthlyContractDateToString(spm)
    }

    /**
     * Runs on every start, including returns from other screens, so each check below can show its
     * dialog again whenever its condition holds.
     */
    override fun onStart() {
        super.onStart()

        // 新たに公開されたメニューを通知
        checkReleasedItemcds()
        // レビュー依頼チェック
        checkReviewRequest()
        // 新しいお知らせをチェック
        checkNewAppInfoGenerator()
    }

    // 新しいお知らせの有無を確認
    private fun checkNewAppInfoGenerator() {
        // The version is read before the save so that the success callback can compare it with the
        // stored value afterwards. The failure callback does nothing.
        val oldNewAppInfoGeneratorParams = realmManager.newAppInfoGenerator
        val oldVersion = oldNewAppInfoGeneratorParams.version
        CommonMethods.saveNewAppInfoGenerator(
            realmManager,
            {
                // 保存後のバージョンが変わっていればお知らせ
                if (realmManager.newAppInfoGenerator.version != oldVersion) {
                    showAlertDialog(this, "新着", "最新のお知らせがあります。", "OK") {}
                }
            },
            {}
        )
    }

    // レビュー依頼
    private fun checkReviewRequest() {
        // The review request is shown only while activationCount is exactly 10 and no answer has
        // been stored. Either button sets activationCountReviewd, so after one answer it is not
        // shown again.
        if (spm.activationCount == 10 && !spm.activationCountReviewd) {
            showAlertDialog(
                this,
                Prefix.isReviewdMainMessage,
                "いつもご利用いただき誠にありがとうございます。\n" +
                        "よろしければレビューにご協力いただけないでしょうか。\n先生の励みになりますので是非よろしくお願いいたします。",
                "レビューする",
                "後にする",
                {
                    spm.activationCountReviewd = true
                    // Opens this app's store page through an ACTION_VIEW intent on a market URI.
                    val uri = Uri.parse("market://details?id=jp.co.cylavik.yui.fortune")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                },
                {
                    spm.activationCountReviewd = true
                }
            )
        }
    }

    // 鑑定結果を取得して表示
    fun sendResult(
        itemcd: String,
        profileDatas: RealmResults<ProfileParams>,
        beforeViewName: String
    ) {
        // Fetches data for itemcd through CommonMethods.savePreResult, then records the selection
        // and opens a screen. The visible progress bar doubles as a busy flag, so a second tap
        // while a fetch is running is ignored.
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        if (progressBar.visibility != View.VISIBLE) {
            // 進行状況バーを表示
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            CommonMethods.savePreResult(
                realmManager,
                spm,
                Prefix.appCode,
                itemcd,
                {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // The selection is saved with history index -1 and the given beforeViewName
                    // before the next screen opens.
                    realmManager.saveSelectedData(Prefix.appCode, itemcd, beforeViewName, -1)
                    // プロフィール未登録なら登録画面へ
                    val intent = if (profileDatas.size > 0) {
                        // profileDatas is the set captured by the caller. With no profiles, the
                        // user is sent to registration instead of the result.
                        Intent(this, ResultActivity::class.java)
                    } else {
                        Intent(this, RegisterActivity::class.java)
                    }
                    presentNextActivity(this, intent, false, "right")
                },
                {
                    // On failure the bar is hidden again, which allows new taps, and an error
                    // dialog is shown.
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    showAlertDialog(this, "エラー", "鑑定結果の取得に失敗しました。", "OK") {}
                }
            )
        }
    }

    /**
     * Counts the menus whose release time is before now and whose close time is after now,
     * compares that count with the one stored in spm on the previous run, then stores the new
     * count.
     */
    private fun checkReleasedItemcds() {
        // 前回までに公開済みだったメニュー数
        val oldReleasedItemcds = spm.oldReleasedItemcds

        val contentsInfoParamsDatas = realmManager.getContentsInfo(Prefix.appCode)
        // 現在公開されているメニュー数
        var newReleasedItemcds = 0
        for (contentsInfoParams in contentsInfoParamsDatas) {
            val today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            val releaseDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            val closeDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            // Both timestamps use the first 19 characters with T replaced by a space. The
            // formatter sets no zone, so parsing uses the device's default zone.
            val releaseTimestamp =
                contentsInfoParams.openedAt.substring(0, 19).replace("T", " ")
            val closeTimestamp =
                contentsInfoParams.closedAt.substring(0, 19).replace("T", " ")
            val releaseDateUTC: Date =
                SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(releaseTimestamp)
            val closeDateUTC: Date = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(closeTimestamp)
            today.time = Date()
            releaseDate.time = releaseDateUTC
            closeDate.time = closeDateUTC
            val calendarYear = releaseDate.get(Calendar.YEAR)
            // 1000年台の公開日はインストール日からの日数を表す
            if (calendarYear / 1000 == 1) {
                // Worked example: a release year of 1007 gives 1007 / 1000 = 1, so the menu opens
                // 1007 % 1000 = 7 days after spm.installDate, keeping the install date's time of
                // day. Every year from 1000 to 1999 takes this path.
                val freeMenuNumber = calendarYear % 1000
                val installDateString = spm.installDate
                // installDate must match the same yyyy-MM-dd kk:mm:ss pattern, or parse throws.
                val installDate: Date =
                    SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).parse(
                        installDateString
                    )
                val calendar =
                    Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                calendar.time = installDate
                calendar.add(Calendar.DATE, freeMenuNumber)
                releaseDate.time = calendar.time
            }
            // Both comparisons are strict, so a menu exactly at its release or close instant is
            // not counted.
            if (releaseDate.time.before(today.time) && today.time.before(
                    closeDate.time
                )
            ) {
                newReleasedItemcds += 1
            }
        }

        // A stored count of 0 is treated as no previous count, so the first run only records the
        // number. Example: a stored 12 and a current 14 show a notice for 2 new menus, while a
        // drop to 10 is stored without a notice.
        if (oldReleasedItemcds < newReleasedItemcds && oldReleasedItemcds != 0) {
            val releasedItemcds = newReleasedItemcds - oldReleasedItemcds
            showAlertDialog(
                this,
                "お知らせ",
                "新しく" + releasedItemcds.toString() + "メニューが公開されました。",
                "OK"
            ) {}
            spm.oldReleasedItemcds = newReleasedItemcds
        } else {
            spm.oldReleasedItemcds = newReleasedItemcds
        }
    }

    // 「続きを見る」ボタンを生成
    private fun createShowNextButton(touchProcess: () -> Unit): Button {
        // The returned button has no layout params; each caller adds it with its own width,
        // gravity and margins.
        val showNextButton = Button(this, null)
        showNextButton.text = "続きを見る"
        showNextButton.setTextColor(Color.WHITE)
        showNextButton.setBackgroundResource(R.drawable.button_background_shape)
        // 10 dp of padding is converted to pixels and applied to all four sides.
        val showNextButtonTextPadding = convertDpToPixel(this@TopActivity, 10.0f)
        showNextButton.setPadding(showNextButtonTextPadding, showNextButtonTextPadding, showNextButtonTextPadding, showNextButtonTextPadding)

        showNextButton.setOnClickListener {
            touchProcess()
        }
        return showNextButton
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, the launch screen is opened with the right-side
        // transition.
        presentNextActivity(this, Intent(this, LaunchActivity::class.java), false, "right")
    }
}
