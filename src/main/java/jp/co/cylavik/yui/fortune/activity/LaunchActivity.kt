/*
 * Stamps the install date on the first run only and counts starts. It then chains the downloads
 * that later screens read, each one started from the previous one's success callback. A failure at
 * any step hides the bar and shows an alert whose OK reruns loadData from the start. The top
 * screen opens, and this one finishes, only after every step succeeds.
 */
package jp.co.cylavik.yui.fortune.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.commons.CommonMethods
import jp.co.cylavik.yui.fortune.commons.showAlertDialog

/**
 * The launcher: records the install date and the start count, loads the data that the top screen
 * reads, then opens it.
 */
class LaunchActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        initialize(findViewById(R.id.progressBar))

        // 初回起動日時を記録
        if (spm.installDate == "") {
            // This uses the same pattern as CustomActivity's dateFormat, which checkMenuReleased
            // uses to read the value back.
            spm.installDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).format(Date())
        }
        // 起動回数
        spm.activationCount += 1

        loadData()
    }

    // コンテンツ情報、デイリー占い、free002 と追加更新メニューを読み込んでトップ画面へ
    private fun loadData() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        val onFailure = {
            progressBar.visibility = View.GONE
            showAlertDialog(this, Prefix.connectionErrorMainMessage, Prefix.connectionErrorSubMessage, "OK") { loadData() }
        }
        CommonMethods.saveContentsInfo(realmManager, Prefix.appCode, {
            CommonMethods.saveContentsInfo(realmManager, Prefix.onayamiAppCode, {
                CommonMethods.saveResult(realmManager, Prefix.appCode, Prefix.dailyFortuneItemcd, realmManager.lastProfile, {
                    CommonMethods.saveResult(realmManager, Prefix.appCode, Prefix.basicFortuneItemcd1, realmManager.lastProfile, {
                        // free002 と追加更新メニューのサブメニュー一覧
                        val itemcds = listOf(Prefix.basicFortuneItemcd1) +
                            realmManager.getContentsInfoQuery(Prefix.appCode).contains("flags", "hot").findAll().map { it.itemcd }
                        savePreResults(itemcds, {
                            progressBar.visibility = View.GONE
                            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
                        }, onFailure)
                    }, onFailure)
                }, onFailure)
            }, onFailure)
        }, onFailure)
    }

    private fun savePreResults(itemcds: List<String>, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // Fetches one itemcd at a time. With three itemcds it recurses with two, then one, then
        // none, and the empty list calls onSuccess; the first failure stops the chain.
        if (itemcds.isEmpty()) return onSuccess()
        CommonMethods.savePreResult(realmManager, spm, Prefix.appCode, itemcds[0], { savePreResults(itemcds.drop(1), onSuccess, onFailure) }, onFailure)
    }
}
