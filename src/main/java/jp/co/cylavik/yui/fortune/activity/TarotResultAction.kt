/*
 * Sends the tarot result through TopActivity.sendResult. It reaches the activity, selected-menu
 * button and profiles through the chain of light animation, click listener and setup.
 */
package jp.co.cylavik.yui.fortune.activity

import android.widget.Button

import jp.co.cylavik.yui.fortune.R

class TarotResultAction (private val lightAnimation: TarotLightAnimation): () -> Unit {

    override fun invoke() {

        // The item code is read from the button tag when this runs, about 5.8 s after the tap, not
        // at tap time.
        lightAnimation.clickListener.tarotSetup.activity.sendResult(
            itemcd =  lightAnimation.clickListener.tarotSetup.activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag
                .toString(),
            profileDatas =  lightAnimation.clickListener.tarotSetup.profileDatas,
            beforeViewName =  "TopActivity"
        )
    }
}
