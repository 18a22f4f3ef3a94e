/*
 * Stored profile of the user and a partner; RealmManager.saveProfile sets id one above the highest
 * stored id.
 */
package jp.co.cylavik.yui.fortune.model.realm

import io.realm.RealmObject

open class ProfileParams : RealmObject() {
    var id: Int = 0
    var fullName: String = ""
    var birthday: String = ""
    var gender: String = ""
    var targetFullName: String = ""
    var targetBirthday: String = ""
    var targetGender: String = ""
}
