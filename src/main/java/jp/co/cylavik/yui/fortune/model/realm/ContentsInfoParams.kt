/*
 * Stored menu record keyed by app code and item code. Every field except orderNum is text,
 * including price and the opening and closing times.
 */
package jp.co.cylavik.yui.fortune.model.realm

import io.realm.RealmObject

open class ContentsInfoParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var name: String = ""
    var category: String = ""
    var flags: String = ""
    var price: String = ""
    var person: String = ""
    var orderNum: Int = 0
    var openedAt: String = ""
    var closedAt: String = ""
}
