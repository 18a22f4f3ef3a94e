/*
 * Handles a tap on any tarot card in topTarotParentView. The first valid tap checks the selected
 * item and the profile, stops every card's bobbing animation and slides each card to the centre of
 * the parent. It then schedules TarotLightAnimation, which leads on to TarotResultAction. Every
 * card's listener shares the same isNeverTouch flag and animator list from TarotSetup. As a
 * result, once any card starts the sequence, taps on all cards are ignored. The list's indices
 * match the parent's child indices.
 */
package jp.co.cylavik.yui.fortune.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Point
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.commons.CommonMethods
import jp.co.cylavik.yui.fortune.commons.showAlertDialog

import kotlin.jvm.internal.Ref

class TarotClickListener(
    val tarotSetup: TarotSetup,
    private val isNeverTouch: Ref.BooleanRef,
    private val neverTouchedAnimators: ArrayList<ObjectAnimator>): View.OnClickListener {

    override fun onClick(v: View?) {

        // Once the flag is false, every tap on any card does nothing.
        if (isNeverTouch.element) {

            // The button still shows its placeholder prompt, meaning no item has been selected
            // yet.
            if (tarotSetup.activity.findViewById<Button>(R.id.topTarotSelectedMenu).text == "占う項目を選択してください▼") {

                showAlertDialog(
                    activity = tarotSetup.activity,
                    title = "占う項目を選択してください。",
                    message = "",
                    yuiMessage = "OK",
                    action = TarotNoSelectionAction)

            } else {

                // The button's tag holds the selected item code, one of tarotRecommendItemcds.
                val selectedItemcd = tarotSetup.activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString()

                val targetContentsInfoParams = tarotSetup.activity.realmManager.getContentsInfo(Prefix.appCode, selectedItemcd)

                val profileParams = tarotSetup.activity.realmManager.lastProfile

                // A two-person menu needs a partner name, so no profile at all falls here too.
                if (targetContentsInfoParams.person == "2" && (profileParams?.targetFullName ?: "") == "") {

                    showAlertDialog(
                        activity = tarotSetup.activity,
                        title = Prefix.preResultProfileShortageMainMessage,
                        message = Prefix.preResultProfileShortageSubMessage,
                        yuiMessage = "OK",
                        action = object: () -> Unit {
                            override fun invoke() {

                                tarotSetup.activity.presentNextActivity(tarotSetup.activity, Intent(tarotSetup.activity, RegisterActivity::class.java), false, "right")

                            }
                        })

                    // Returning here leaves isNeverTouch true, so the user can tap again after
                    // registering the partner.
                    return
                }

                for (c in 0 until tarotSetup.activity.findViewById<RelativeLayout>(R.id.topTarotParentView).childCount) {

                    val childView = tarotSetup.activity.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(c)

                    // The index works because TarotSetup built one animator per child in the same
                    // order. Ending it stops the infinite bobbing before the move.
                    neverTouchedAnimators[c].end()

                    val center = Point(tarotSetup.activity.findViewById<RelativeLayout>(R.id.topTarotParentView).width / 2,
                        tarotSetup.activity.findViewById<RelativeLayout>(R.id.topTarotParentView).height / 2)

                    // View.x and View.y already include the current translation, so this is the
                    // card's centre on screen within the parent.
                    val childCenterPos = Point((childView.x + childView.width / 2).toInt(), (childView.y + childView.height / 2).toInt())

                    // Example: parent 400×600 gives centre (200,300). A card at x=50, y=100, size
                    // 80×120 has centre (90,160), so the offset is (110,140).
                    val moveDistance = Point(center.x - childCenterPos.x, center.y - childCenterPos.y)

                    // The vertical move runs from 100 to 900 ms and the horizontal move from 1000
                    // to 2800 ms. Cards therefore slide up or down first, then sideways.
                    CommonMethods.delayProcess(100, TranslateYAction(childView, moveDistance))

                    CommonMethods.delayProcess(1000, TranslateXAction(childView, moveDistance))

                }

                // 2900 ms starts the light just after the last horizontal move ends at 2800 ms.
                CommonMethods.delayProcess(2900, TarotLightAnimation(this))

                isNeverTouch.element = false

            }
        }
    }
}
