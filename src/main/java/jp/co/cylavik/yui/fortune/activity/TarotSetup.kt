/*
 * Invoking the setup starts a looping bob on every child of topTarotParentView. It also gives each
 * child a TarotClickListener. All listeners share one touched flag, starting true, and one list of
 * animators.
 */
package jp.co.cylavik.yui.fortune.activity

import android.animation.ObjectAnimator
import android.widget.RelativeLayout

import io.realm.RealmResults

import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.model.realm.ProfileParams

import kotlin.jvm.internal.Ref

class TarotSetup (val activity: TopActivity, val profileDatas: RealmResults<ProfileParams>): () -> Unit {
    override fun invoke() {
        val isNeverTouch = Ref.BooleanRef()
        isNeverTouch.element = true

        val neverTouchedAnimators = ArrayList<ObjectAnimator>()

        for (c in 0 until activity.findViewById<RelativeLayout>(R.id.topTarotParentView).childCount) {

            val childView = activity.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(c)

            // Each card moves between 7 and -7 px over 1500 ms and reverses forever. The list
            // index equals the child index, which TarotClickListener relies on.
            neverTouchedAnimators.add(ObjectAnimator.ofFloat(childView, "translationY", 7f, -7f))
            neverTouchedAnimators[c].duration = 1500
            neverTouchedAnimators[c].repeatCount = ObjectAnimator.INFINITE
            neverTouchedAnimators[c].repeatMode = ObjectAnimator.REVERSE
            neverTouchedAnimators[c].start()

            childView.setOnClickListener(TarotClickListener(this, isNeverTouch, neverTouchedAnimators))
        }
    }

}
