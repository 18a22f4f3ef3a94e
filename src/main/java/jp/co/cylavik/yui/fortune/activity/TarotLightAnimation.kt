/*
 * Plays a light burst on topTarotAnimationLight, then schedules the result screen. The alpha and
 * scale animations start together and run for 1800 ms.
 */
package jp.co.cylavik.yui.fortune.activity

import android.animation.ObjectAnimator
import android.widget.ImageView

import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.commons.CommonMethods

class TarotLightAnimation (val clickListener: TarotClickListener): () -> Unit {
    override fun invoke() {

        ObjectAnimator.ofFloat(clickListener.tarotSetup.activity.findViewById<ImageView>(R.id.topTarotAnimationLight), "alpha", 0f, 1f).apply {
            duration = 1800
            start()
        }

        // A single value makes the animator run from the current scale to 1000, enlarging the
        // image a thousandfold.
        ObjectAnimator.ofFloat(clickListener.tarotSetup.activity.findViewById<ImageView>(R.id.topTarotAnimationLight), "scaleX", 1000f).apply {
            duration = 1800
            start()
        }

        ObjectAnimator.ofFloat(clickListener.tarotSetup.activity.findViewById<ImageView>(R.id.topTarotAnimationLight), "scaleY", 1000f).apply {
            duration = 1800
            start()
        }

        // TarotResultAction runs 2900 ms from now, which is 1100 ms after the light animations
        // end.
        CommonMethods.delayProcess(2900, TarotResultAction(this))
    }
}
