/*
 * Reads the selection saved by the previous screen and picks a profile: the history entry's, or
 * the last one. A free menu, or a paid one already appraised for that profile, fetches the result,
 * records the appraisal and shows the bodies. A paid menu not yet appraised, or no profile at all,
 * shows only the pre-result titles as locked tiles.
 */
package jp.co.cylavik.yui.fortune.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.commons.CommonMethods
import jp.co.cylavik.yui.fortune.commons.showAlertDialog
import jp.co.cylavik.yui.fortune.make.classes.makeSubMenu
import jp.co.cylavik.yui.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.yui.fortune.model.realm.ResultSubMenuParams

/**
 * Shows the selected menu: its sub-menu titles, and their bodies when the menu is free or bought.
 */
class ResultActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }

        val selectedDataParams = realmManager.selectedData
        val appCode = selectedDataParams.appCode
        val itemcd = selectedDataParams.itemcd
        val contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)
        findViewById<TextView>(R.id.resultTitle).text = contentsInfoParams.name.replace("<br>", "\n").replace("<BR>", "\n")

        // 履歴から開いた場合はその履歴のプロフィール
        val profileParams = if (selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
            realmManager.getProfile(realmManager.getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber).profileId)
        } else {
            realmManager.lastProfile
        }
        // found is false without a profile; with one, it tells whether this menu was already
        // appraised for that profile.
        val found = profileParams != null && realmManager.getAppraisalHistoryFound(appCode, itemcd, profileParams.id)
        // 無料か購入済みのメニューだけ鑑定結果を取得（未購入の有料メニューはプリ結果のみ）
        if (profileParams == null || (contentsInfoParams.price != "0" && !found)) {
            showSubMenus(contentsInfoParams, false)
            return
        }
        progressBar.visibility = View.VISIBLE
        CommonMethods.saveResult(realmManager, appCode, itemcd, profileParams, {
            progressBar.visibility = View.GONE
            // The appraisal is saved on every successful fetch, including free menus and entries
            // reopened from history.
            realmManager.saveAppraisalHistory(appCode, itemcd, profileParams.id)
            showSubMenus(contentsInfoParams, true)
        }, {
            progressBar.visibility = View.GONE
            showAlertDialog(this, "エラー", "鑑定結果の取得に失敗しました。", "OK") {}
        })
    }

    // サブメニューの見出しと（鑑定結果があれば）本文
    private fun showSubMenus(contentsInfoParams: ContentsInfoParams, isResultShown: Boolean) {
        val subMenuDatas = realmManager.getResultSubMenu(contentsInfoParams.itemcd)
        // Tiles follow the pre-results, and bodies are paired with them by position. A missing
        // body, or a locked view, gets an empty ResultSubMenuParams.
        for ((i, preResultParams) in realmManager.getPreResult(contentsInfoParams.itemcd).withIndex()) {
            val subMenuParams = if (isResultShown && i < subMenuDatas.size) subMenuDatas[i] else ResultSubMenuParams()
            // !isResultShown locks the tile, which then shows the membership guide instead of a
            // body when spm.contractDate is empty; tiles here are never tappable.
            val subMenu = makeSubMenu(this, spm, idManager, contentsInfoParams, preResultParams, subMenuParams, "", !isResultShown, false, false) {}
            findViewById<LinearLayout>(R.id.resultSubMenuList).addView(subMenu)
        }
    }
}
