/*
 * Shows the fixed introduction text from Prefix.divinationIntroduction1 after the shared start-up
 * steps of CustomActivity; the back button only finishes the screen.
 */
package jp.co.cylavik.yui.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R

class DivinationIntroductionActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_divination_introduction)
        // initialize hides the progress bar at once, since this screen loads nothing.
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        findViewById<TextView>(R.id.divinationIntroductionText).text = Prefix.divinationIntroduction1
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
