/*
 * Stored result body text belonging to one menu's item code.
 */
package jp.co.cylavik.yui.fortune.model.realm

import io.realm.RealmObject

open class ResultSubMenuParams : RealmObject() {
    var itemcd: String = ""
    var body: String = ""
}
