/*
 * Animates a card's translationY to the vertical offset over 800 ms, setting the translation
 * absolutely rather than adding to it.
 */
package jp.co.cylavik.yui.fortune.activity

import android.animation.ObjectAnimator
import android.graphics.Point
import android.view.View

class TranslateYAction (private val childView: View, private val moveDistance: Point): () -> Unit {
    override fun invoke() {

        ObjectAnimator.ofFloat(childView, "translationY", moveDistance.y.toFloat()).apply {
            duration = 800
            start()
        }
    }
}
