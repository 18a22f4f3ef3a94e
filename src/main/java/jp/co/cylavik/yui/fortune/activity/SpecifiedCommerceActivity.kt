/*
 * Shows the fixed activity_specified_commerce layout with the progress bar hidden; nothing is
 * loaded, and the back button only finishes the screen.
 */
package jp.co.cylavik.yui.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar

import jp.co.cylavik.yui.fortune.R

class SpecifiedCommerceActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_specified_commerce)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
