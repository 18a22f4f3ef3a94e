/*
 * Builds the views that the screens add at run time: menu titles, ranking titles, sub-menu tiles,
 * plain texts and images, with sizes turned from dp to pixels by convertDpToPixel. Builders that
 * place a view by a RelativeLayout rule take anchorId and rule, and skip the rule when anchorId is
 * 0. Views that others anchor to get their ids from IdManager. calculationWebViewFitIncreaseWidth
 * scales a size from the screen width that CustomActivity.initialize stores.
 */
package jp.co.cylavik.yui.fortune.make.classes

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.commons.IdManager
import jp.co.cylavik.yui.fortune.commons.SharedPreferencesManager
import jp.co.cylavik.yui.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.yui.fortune.model.realm.PreResultParams
import jp.co.cylavik.yui.fortune.model.realm.ResultSubMenuParams

/**
 * A menu's title: its name, its price when isShownPrice, and "鑑定済み" once found (bought). The title
 * band (isTitleBand) is larger and centred, with neither. A non-zero anchorId places it by rule (a RelativeLayout verb).
 */
fun makeMenuTitle(
    spm: SharedPreferencesManager,
    activity: Activity,
    idManager: IdManager,
    contentsInfoParams: ContentsInfoParams,
    width: Int,
    isShownPrice: Boolean,
    found: Boolean,
    isTitleBand: Boolean,
    anchorId: Int,
    rule: Int,
    action: () -> Unit
): View {
    // Example: name "A<br>B", price "500", isShownPrice and found give "A\nB\n500円【鑑定済み】"; a price
    // of "0" gives 無料 instead.
    var text = contentsInfoParams.name.replace("<br>", "\n").replace("<BR>", "\n")
    if (isShownPrice && !isTitleBand) {
        text += if (contentsInfoParams.price == "0") "\n無料" else "\n" + contentsInfoParams.price + "円"
    }
    if (found && !isTitleBand) text += "【鑑定済み】"
    val title = makeText(activity, text, if (isTitleBand) 20.0f else 15.0f, if (isTitleBand) Color.WHITE else Color.BLACK)
    title.setBackgroundColor(if (isTitleBand) Color.rgb(74, 48, 110) else Color.rgb(246, 238, 250))
    if (isTitleBand) title.gravity = Gravity.CENTER
    val padding = convertDpToPixel(activity, 10.0f)
    title.setPadding(padding, padding, padding, padding)
    // The width comes from the caller, such as matchParent from MenuListActivity; the height wraps
    // the text.
    val titleParams = RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    if (anchorId != 0) titleParams.addRule(rule, anchorId)
    titleParams.bottomMargin = convertDpToPixel(activity, 2.0f)
    title.layoutParams = titleParams
    title.setOnClickListener { action() }
    return title
}

/**
 * A ranking title: the rank icon (drawable iconName) with the menu's name to its right.
 */
fun makeMenuTitle(activity: Activity, idManager: IdManager, contentsInfoParams: ContentsInfoParams, width: Int, iconName: String, action: () -> Unit): View {
    // The icon is a square one tenth of width, so a width of 1000 gives a 100-pixel icon.
    val iconSize = (width * 0.1).toInt()
    val rankingTitle = RelativeLayout(activity)
    val icon = makeImage(activity, iconName, Point(iconSize, iconSize), 0, 0)
    // The id must be set before the name's RIGHT_OF rule refers to it.
    icon.id = idManager.newId
    rankingTitle.addView(icon)
    val name = makeText(activity, contentsInfoParams.name.replace("<br>", "\n").replace("<BR>", "\n"), 15.0f, Color.BLACK)
    val nameParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    nameParams.addRule(RelativeLayout.RIGHT_OF, icon.id)
    nameParams.addRule(RelativeLayout.CENTER_VERTICAL)
    rankingTitle.addView(name, nameParams)
    rankingTitle.layoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    rankingTitle.setOnClickListener { action() }
    return rankingTitle
}

/**
 * A sub-menu tile: its title (marked when its trial was shown), a red guidance line when given, and
 * the body, which a locked tile hides. Only a tappable tile runs action.
 */
fun makeSubMenu(
    activity: Activity,
    spm: SharedPreferencesManager,
    idManager: IdManager,
    contentsInfoParams: ContentsInfoParams,
    preResultParams: PreResultParams,
    subMenuParams: ResultSubMenuParams,
    guidanceText: String,
    isLocked: Boolean,
    shownTrial: Boolean,
    isTappable: Boolean,
    action: () -> Unit
): View {
    val subMenu = LinearLayout(activity)
    subMenu.orientation = LinearLayout.VERTICAL
    val title = makeText(activity, (if (shownTrial) "【お試し済み】" else "") + preResultParams.subMenuTitle.replace("<br>", "\n"), 16.0f, Color.rgb(74, 48, 110))
    title.setTypeface(null, Typeface.BOLD)
    subMenu.addView(title)
    if (guidanceText != "") subMenu.addView(makeText(activity, guidanceText, 14.0f, Color.RED))
    // There are three cases. An unlocked tile shows the fetched body. A locked tile with no
    // contract date shows the membership guide. A locked tile with a contract date shows an empty
    // line.
    val body = if (!isLocked) subMenuParams.body else if (spm.contractDate == "") "月額会員登録で閲覧可能" else ""
    subMenu.addView(makeText(activity, body, 14.0f, Color.BLACK))
    val padding = convertDpToPixel(activity, 10.0f)
    subMenu.setPadding(padding, padding, padding, padding)
    // An untappable tile gets no listener, so its action never runs.
    if (isTappable) subMenu.setOnClickListener { action() }
    return subMenu
}

/**
 * No layout params are set, so the parent's defaults apply when the view is added.
 */
fun makeText(context: Context, text: String, textSize: Float, textColor: Int): TextView {
    val textView = TextView(context)
    textView.text = text
    textView.textSize = textSize
    textView.setTextColor(textColor)
    return textView
}

// 名前で指定した画像（大きさ、基準ビューと配置ルール付き）
fun makeImage(activity: Activity, drawableName: String, size: Point, anchorId: Int, rule: Int): ImageView {
    val image = ImageView(activity)
    // The drawable is looked up by name at run time through getIdentifier.
    image.setImageResource(activity.resources.getIdentifier(drawableName, "drawable", activity.packageName))
    image.adjustViewBounds = true
    val imageParams = RelativeLayout.LayoutParams(size.x, size.y)
    // An anchorId of 0 means no placement rule, as with makeMenuTitle's ranking icon.
    if (anchorId != 0) imageParams.addRule(rule, anchorId)
    image.layoutParams = imageParams
    return image
}

/**
 * The result is truncated toward zero: 10 dp at density 2.625 is 26.25, which gives 26 pixels.
 */
fun convertDpToPixel(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).toInt()

// 元の大きさを画面幅（の割合）に合わせて拡大した大きさ
fun calculationWebViewFitIncreaseWidth(activity: Activity, widthRatio: Float, size: Point): Point {
    // Prefix.displaySize must already be filled by initialize, and size.x must be non-zero.
    val width = (Prefix.displaySize.x * widthRatio).toInt()
    // Keeps the aspect ratio with integer math, multiplying before dividing. Screen width 1080 and
    // ratio 0.5 give 540, and a 300×200 size becomes 540×360.
    return Point(width, size.y * width / size.x)
}
