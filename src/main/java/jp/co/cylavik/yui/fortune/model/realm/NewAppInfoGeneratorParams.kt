/*
 * Single stored row holding the version string last saved through RealmManager.
 */
package jp.co.cylavik.yui.fortune.model.realm

import io.realm.RealmObject

open class NewAppInfoGeneratorParams : RealmObject() {
    var version: String = ""
}
