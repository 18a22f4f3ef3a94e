/*
 * Stored sub-menu title and opening time for one menu's item code.
 */
package jp.co.cylavik.yui.fortune.model.realm

import io.realm.RealmObject

open class PreResultParams : RealmObject() {
    var itemcd: String = ""
    var subMenuTitle: String = ""
    var openedAt: String = ""
}
