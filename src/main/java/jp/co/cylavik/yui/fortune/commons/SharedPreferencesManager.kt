/*
 * Wraps one private SharedPreferences file, named by Prefix.projectName, as typed properties. Each
 * getter reads its key with a default, and each setter writes it with apply, which commits
 * asynchronously. Every screen builds its own instance through CustomActivity's spm, and all of
 * them see the same stored values.
 */
package jp.co.cylavik.yui.fortune.commons

import android.content.Context

import jp.co.cylavik.yui.fortune.Prefix

class SharedPreferencesManager(context: Context) {
    private val preferences = context.getSharedPreferences(Prefix.projectName, Context.MODE_PRIVATE)

    // トップ画面を一度表示したか
    var isFirstTopShown: Boolean
        get() = preferences.getBoolean("isFirstTopShown", false)
        set(value) = preferences.edit().putBoolean("isFirstTopShown", value).apply()

    // 月額会員の登録日（未登録は空）
    var contractDate: String
        get() = preferences.getString("contractDate", "")!!
        set(value) = preferences.edit().putString("contractDate", value).apply()

    // 初回起動日時 "yyyy-MM-dd kk:mm:ss"
    var installDate: String
        get() = preferences.getString("installDate", "")!!
        set(value) = preferences.edit().putString("installDate", value).apply()

    /**
     * LaunchActivity adds one on each start; the value is 0 before the first start.
     */
    var activationCount: Int
        get() = preferences.getInt("activationCount", 0)
        set(value) = preferences.edit().putInt("activationCount", value).apply()

    var activationCountReviewd: Boolean
        get() = preferences.getBoolean("activationCountReviewd", false)
        set(value) = preferences.edit().putBoolean("activationCountReviewd", value).apply()

    var oldReleasedItemcds: Int
        get() = preferences.getInt("oldReleasedItemcds", 0)
        set(value) = preferences.edit().putInt("oldReleasedItemcds", value).apply()

    // "1" なら広告を表示
    var showAdFlag: String
        get() = preferences.getString("showAdFlag", "1")!!
        set(value) = preferences.edit().putString("showAdFlag", value).apply()

    /**
     * MenuListActivity reads this to choose its heading and filter; it stays empty until set.
     */
    var shownMenuListCategory: String
        get() = preferences.getString("shownMenuListCategory", "")!!
        set(value) = preferences.edit().putString("shownMenuListCategory", value).apply()
}
