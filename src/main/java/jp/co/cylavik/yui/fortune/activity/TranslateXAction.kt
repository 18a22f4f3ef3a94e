/*
 * Animates a card's translationX to the horizontal offset over 1800 ms, setting the translation
 * absolutely rather than adding to it.
 */
package jp.co.cylavik.yui.fortune.activity

import android.animation.ObjectAnimator
import android.graphics.Point
import android.view.View

class TranslateXAction (private val childView: View, private val moveDistance: Point): () -> Unit {
    override fun invoke() {

        ObjectAnimator.ofFloat(childView, "translationX", moveDistance.x.toFloat()).apply {
            duration = 1800
            start()
        }
    }
}
