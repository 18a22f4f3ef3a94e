/*
 * Chooses a heading and a filter from the stored group name, then walks the app's menus in
 * orderNum order. It adds a title view for each menu that matches the filter, passes the paid-only
 * rule for "additional" and lies inside its release window. Each title shows whether the latest
 * profile has already been appraised for that menu, and a tap goes to sendPreResult.
 */
package jp.co.cylavik.yui.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import io.realm.Sort

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.make.classes.makeMenuTitle

/**
 * Lists every released menu of the group in spm.shownMenuListCategory: a group of the top screen
 * ("free", "additional", "special", "love", "marriage", "life") or one category.
 */
class MenuListActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_list)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }

        // The caller writes this value before the screen opens; any name outside the when list is
        // treated as a single category.
        val group = spm.shownMenuListCategory
        // グループごとの見出し、絞り込む項目とその値
        val (title, fieldName, values) = when (group) {
            "free" -> Triple("無料メニュー", "category", listOf("完全無料", "限定無料"))
            "additional" -> Triple("追加更新メニュー", "flags", listOf("hot"))
            "special" -> Triple("特選メニュー", "flags", listOf("popular"))
            "love" -> Triple("恋愛", "category", listOf("不倫", "恋愛", "復縁", "片想い", "2人の宿縁", "官能", "恋の行方", "苦しい恋", "あの人の気持ち"))
            "marriage" -> Triple("結婚・出会い", "category", listOf("結婚", "出会い"))
            "life" -> Triple("仕事・人生", "category", listOf("仕事", "人生"))
            else -> Triple(group, "category", listOf(group))
        }
        findViewById<TextView>(R.id.menuListTitle).text = title

        val profileDatas = realmManager.profile
        for (contentsInfoParams in realmManager.getContentsInfo(Prefix.appCode).sort("orderNum", Sort.ASCENDING)) {
            val fieldValue = if (fieldName == "flags") contentsInfoParams.flags else contentsInfoParams.category
            // Matching is by substring, so a flags value "hot,popular" passes both the "hot" and
            // the "popular" filter.
            if (values.none { fieldValue.contains(it) }) continue
            // 追加更新は有料メニューのみ
            if (group == "additional" && contentsInfoParams.price == "0") continue
            if (!checkMenuReleased(contentsInfoParams)) continue

            // With no profile at all the badge is off; otherwise only the last stored profile
            // counts.
            val found = profileDatas.size > 0 &&
                realmManager.getAppraisalHistoryFound(Prefix.appCode, contentsInfoParams.itemcd, profileDatas.last().id)
            val menuTitle = makeMenuTitle(spm, this, idManager, contentsInfoParams, matchParent, true, found, false, 0, 0) {
                sendPreResult(contentsInfoParams.itemcd, profileDatas)
            }
            findViewById<LinearLayout>(R.id.menuList).addView(menuTitle)
        }
    }
}
