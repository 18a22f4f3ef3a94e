/*
 * Invoking the setup attaches a SeeThroughClickListener to the topSeeThroughTouch image. The
 * listener reads the activity and the shared touched flag from this object.
 */
package jp.co.cylavik.yui.fortune.activity

import android.widget.ImageView

import io.realm.RealmResults

import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.model.realm.ProfileParams

import kotlin.jvm.internal.Ref

class SeeThroughSetup (val activity: TopActivity, val isSeeThroughTouched: Ref.BooleanRef, val profileDatas: RealmResults<ProfileParams>): () -> Unit {
    override fun invoke() {

        activity.findViewById<ImageView>(R.id.topSeeThroughTouch).setOnClickListener(SeeThroughClickListener(this))

    }
}
