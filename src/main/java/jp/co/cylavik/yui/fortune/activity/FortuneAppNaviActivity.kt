/*
 * Loads the page at Prefix.fortuneAppNaviUrl into a WebView after the shared start-up steps; the
 * back button just finishes the screen.
 */
package jp.co.cylavik.yui.fortune.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R

class FortuneAppNaviActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_app_navi)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        // The progress bar was already hidden by initialize, so this screen shows no progress
        // while the page loads.
        findViewById<WebView>(R.id.fortuneAppNaviWebView).loadUrl(Prefix.fortuneAppNaviUrl)
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
