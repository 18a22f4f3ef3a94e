/*
 * Shows a screen whose underlined text link opens a fixed help web page and whose back button
 * closes the screen.
 */
package jp.co.cylavik.yui.fortune.activity

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import jp.co.cylavik.yui.fortune.R

class QuestionsActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_questions)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // The progress bar is handed to the inherited initialize before any click listener is set.
        initialize(progressBar)

        val button = findViewById<TextView>(R.id.unsubscribeButton)
        button.setOnClickListener {
            val url = "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=ja"
            val uri = Uri.parse(url)
            // ACTION_VIEW with an https URI lets the system choose an app that can show the page.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        // 下線
        val unsubscribeButton = findViewById<TextView>(R.id.unsubscribeButton)
        // The assignment leaves only the underline flag on this view's paint and replaces any
        // flags it held before.
        unsubscribeButton.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        val backButton = findViewById<Button>(R.id.backButton)
        backButton.setOnClickListener {
            // finish ends only this activity, so the user returns to the previous screen on the
            // back stack.
            finish()
        }
    }
}
