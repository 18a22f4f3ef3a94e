/*
 * Builds one tappable text row per stored appraisal history entry, labelled with the menu's name
 * and the name of the profile it was made for. A tap records the menu and the row's position
 * through saveSelectedData, and ResultActivity then reads that selection to show the entry with
 * that same profile.
 */
package jp.co.cylavik.yui.fortune.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.make.classes.convertDpToPixel
import jp.co.cylavik.yui.fortune.make.classes.makeText

/**
 * Lists the stored appraisal history; a tap opens that entry's result.
 */
class AppraisalHistoryActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appraisal_history)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }

        // index is the entry's position in realmManager.appraisalHistory, and ResultActivity
        // passes it to getAppraisalHistory, so the row order here and that lookup must agree.
        for ((index, appraisalHistoryParams) in realmManager.appraisalHistory.withIndex()) {
            val name = realmManager.getContentsInfo(appraisalHistoryParams.appCode, appraisalHistoryParams.itemcd).name
            // A profile that can no longer be found leaves the name empty, so the second line
            // reads just " さん".
            val profileName = realmManager.getProfile(appraisalHistoryParams.profileId)?.fullName ?: ""
            val row = makeText(this, name.replace("<br>", "\n").replace("<BR>", "\n") + "\n" + profileName + " さん", 15.0f, Color.BLACK)
            val padding = convertDpToPixel(this, 10.0f)
            row.setPadding(padding, padding, padding, padding)
            row.setOnClickListener {
                // 履歴の番号を保存して鑑定結果へ
                realmManager.saveSelectedData(appraisalHistoryParams.appCode, appraisalHistoryParams.itemcd, javaClass.simpleName, index)
                presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
            }
            findViewById<LinearLayout>(R.id.appraisalHistoryList).addView(row)
        }
    }
}
