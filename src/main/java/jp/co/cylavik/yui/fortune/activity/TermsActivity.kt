/*
 * Shows the fixed terms layout with the progress bar hidden by initialize; nothing is fetched, and
 * the back button just finishes the screen.
 */
package jp.co.cylavik.yui.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar

import jp.co.cylavik.yui.fortune.R

class TermsActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
