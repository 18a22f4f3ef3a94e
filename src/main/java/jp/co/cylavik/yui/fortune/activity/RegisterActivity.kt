/*
 * Collects the user's and a partner's name, birthday and gender, requires only the user's name and
 * birthday, and stores one new ProfileParams before closing. The other screens read it back as
 * lastProfile or profile.last(), so a partner name left empty here later blocks two-person menus
 * in sendPreResult.
 */
package jp.co.cylavik.yui.fortune.activity

import android.os.Bundle
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.R
import jp.co.cylavik.yui.fortune.commons.showAlertDialog
import jp.co.cylavik.yui.fortune.model.realm.ProfileParams

/**
 * The profile form (Prefix.useProfiles). Saving returns to the screen that opened it.
 */
class RegisterActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }

        // 名前の入力文字数を制限
        for (nameId in listOf(R.id.fullName, R.id.targetFullName)) {
            findViewById<EditText>(nameId).filters = arrayOf(InputFilter.LengthFilter(Prefix.inputEditTextLength))
        }
        // Values are trimmed, so a name made only of spaces counts as empty.
        val text = { id: Int -> findViewById<EditText>(id).text.toString().trim() }
        // -1 is RadioGroup's value for no checked button, which stores an empty gender.
        val checkedText = { id: Int -> findViewById<RadioGroup>(id).checkedRadioButtonId.let { if (it == -1) "" else findViewById<RadioButton>(it).text.toString() } }

        findViewById<Button>(R.id.saveButton).setOnClickListener {
            if (text(R.id.fullName) == "" || text(R.id.birthday) == "") {
                showAlertDialog(this, "入力エラー", "お名前と生年月日を入力してください。", "OK") {}
                return@setOnClickListener
            }
            // The new object goes to saveProfile; the screens then pick it up as lastProfile or as
            // the last entry of profile.
            realmManager.saveProfile(ProfileParams().also {
                it.fullName = text(R.id.fullName)
                it.birthday = text(R.id.birthday)
                it.gender = checkedText(R.id.gender)
                it.targetFullName = text(R.id.targetFullName)
                it.targetBirthday = text(R.id.targetBirthday)
                it.targetGender = checkedText(R.id.targetGender)
            })
            finish()
        }
    }
}
