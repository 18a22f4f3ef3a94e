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
            spm.installDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).format(Date())
        }
        // 起動回数
        spm.activationCount += 1

        loadData()
    }

    // コンテンツ情報、デイリー占いと free002 を読み込んでトップ画面へ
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
                    CommonMethods.savePreResult(realmManager, spm, Prefix.appCode, Prefix.basicFortuneItemcd1, {
                        CommonMethods.saveResult(realmManager, Prefix.appCode, Prefix.basicFortuneItemcd1, realmManager.lastProfile, {
                            progressBar.visibility = View.GONE
                            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
                        }, onFailure)
                    }, onFailure)
                }, onFailure)
            }, onFailure)
        }, onFailure)
    }
}
