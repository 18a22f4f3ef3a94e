/*
 * Handles taps on the see-through touch image on TopActivity. It first checks that a menu item has
 * been chosen, then that a two-person item has a partner name on the last profile; either failure
 * shows an alert. If both checks pass and no earlier tap has started it, the tap runs a staged
 * fade-in of two motif images and then hands off to SeeThroughDelayAction. The touched flag is
 * shared through SeeThroughSetup, so its state persists across taps.
 */
package jp.co.cylavik.yui.fortune.activity

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.commons.CommonMethods
import jp.co.cylavik.yui.fortune.commons.showAlertDialog

class SeeThroughClickListener (val setup: SeeThroughSetup) : View.OnClickListener {
    override fun onClick(v: View?) {

        // The button still shows its placeholder prompt text, which means no item has been
        // selected yet.
        if (setup.activity.findViewById<Button>(R.id.seeThroughSelectedMenu).text == "占う項目を選択してください▼") {

            showAlertDialog(
                activity = setup.activity,
                title = "占う項目を選択してください。",
                message = "",
                yuiMessage = "OK",
                action = SeeThroughNoSelectionAction)

        } else {

            // The button's tag holds the selected item code, one of seeThroughRecommendItemcd.
            val selectedItemcd = setup.activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag.toString()

            // The contents record for the chosen item code decides below whether the item needs
            // one person or two.
            val targetContentsInfoParams = setup.activity.realmManager.getContentsInfo(Prefix.appCode, selectedItemcd)

            val profileParams = setup.activity.realmManager.lastProfile

            // A two-person menu needs a partner name, so no profile at all falls here too.
            if (targetContentsInfoParams.person == "2" && (profileParams?.targetFullName ?: "") == "") {

                showAlertDialog(
                    activity = setup.activity,
                    title = Prefix.preResultProfileShortageMainMessage,
                    message = Prefix.preResultProfileShortageSubMessage,
                    yuiMessage = "OK",
                    action = object : () -> Unit {
                        override fun invoke() {

                            // Tapping OK opens RegisterActivity so the user can enter the missing
                            // partner details.
                            setup.activity.presentNextActivity(setup.activity, Intent(setup.activity, RegisterActivity::class.java), false, "right")

                        }
                    })

            } else if (!setup.isSeeThroughTouched.element) {
                // The fades are chained by delay. Motif 2 runs from 100 to 1200 ms and motif 3
                // from 1200 to 2300 ms, so each image appears after the previous one.
                Handler().postDelayed({

                    val alphaFadeIn = AlphaAnimation(0.0f, 1.0f).apply {
                        duration = 1100
                        // fillAfter keeps the image fully visible after the animation ends instead
                        // of snapping back to its layout alpha.
                        fillAfter = true
                    }

                    setup.activity.findViewById<ImageView>(R.id.topSeeThroughMotif2).startAnimation(alphaFadeIn)

                }, 100)

                Handler().postDelayed({

                    val alphaFadeIn = AlphaAnimation(0.0f, 1.0f).apply {
                        duration = 1100
                        fillAfter = true
                    }

                    setup.activity.findViewById<ImageView>(R.id.topSeeThroughMotif3).startAnimation(alphaFadeIn)

                }, 1200)

                // 2300 ms is when the second fade finishes (1200 + 1100), so the next step starts
                // right after both images are shown.
                CommonMethods.delayProcess(2300, SeeThroughDelayAction(this))
            }
            // The flag is set whenever an item is selected, whichever branch above ran, so the
            // sequence starts at most once per setup.
            setup.isSeeThroughTouched.element = true
        }
    }
}
