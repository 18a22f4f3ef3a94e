/*
 * Stored record marking that one menu was appraised for one profile.
 */
package jp.co.cylavik.yui.fortune.model.realm

import io.realm.RealmObject

open class AppraisalHistoryParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var profileId: Int = 0
}
