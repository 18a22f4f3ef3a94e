package jp.co.cylavik.yui.fortune.activity

import android.widget.Button

import jp.co.cylavik.yui.fortune.R

class SeeThroughDelayAction (private val clickListener: SeeThroughClickListener): () -> Unit {

    override fun invoke() {

        // Once the motifs have faded in, the result of the menu on the selected-menu button is sent.
        clickListener.setup.activity.sendResult(
            itemcd = clickListener.setup.activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag.toString(),
            profileDatas = clickListener.setup.profileDatas,
            beforeViewName = "TopActivity"
        )
    }
}
