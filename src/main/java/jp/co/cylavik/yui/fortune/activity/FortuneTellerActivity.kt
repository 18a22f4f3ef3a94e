/*
 * Fills two text views with the fixed strings Prefix.fortuneTellerText1 and
 * Prefix.fortuneTellerText2 after the shared start-up steps; back only finishes the screen.
 */
package jp.co.cylavik.yui.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R

class FortuneTellerActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_teller)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        // Both texts come from constants, so nothing is fetched and the progress bar stays hidden.
        findViewById<TextView>(R.id.fortuneTellerText1).text = Prefix.fortuneTellerText1
        findViewById<TextView>(R.id.fortuneTellerText2).text = Prefix.fortuneTellerText2
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
