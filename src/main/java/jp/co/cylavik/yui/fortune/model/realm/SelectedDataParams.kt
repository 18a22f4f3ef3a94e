/*
 * Stored current menu selection and previous screen name; the history index defaults to -1.
 */
package jp.co.cylavik.yui.fortune.model.realm

import io.realm.RealmObject

open class SelectedDataParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var beforeViewName: String = ""
    var selectedAppraisalHistoryIndexNumber: Int = -1
}
