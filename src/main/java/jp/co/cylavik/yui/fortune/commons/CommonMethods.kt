/*
 * Downloads app data over HTTP and stores it in Realm through RealmManager. Each save method
 * builds its URL from Prefix and hands fetch a store lambda that turns the JSON reply into params
 * objects. fetch makes the network call on a new thread, then runs store and one of onSuccess or
 * onFailure on the main thread. Callers such as LaunchActivity chain further calls from onSuccess,
 * so the order of saves comes from that nesting.
 */
package jp.co.cylavik.yui.fortune.commons

import android.os.Handler
import android.os.Looper

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import jp.co.cylavik.yui.fortune.Prefix
import jp.co.cylavik.yui.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.yui.fortune.model.realm.PreResultParams
import jp.co.cylavik.yui.fortune.model.realm.ProfileParams
import jp.co.cylavik.yui.fortune.model.realm.RealmManager
import jp.co.cylavik.yui.fortune.model.realm.ResultSubMenuParams

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object CommonMethods {

    // 月額会員の表示
    fun getMonthlyContractDateToString(spm: SharedPreferencesManager): String =
        if (spm.contractDate == "") "月額会員：未登録" else "月額会員登録日：" + spm.contractDate

    // メインスレッドで遅れて実行
    fun delayProcess(delayMillis: Long, process: () -> Unit) {
        // The Handler is bound to the main looper, so process runs on the main thread after
        // delayMillis, whatever thread calls this.
        Handler(Looper.getMainLooper()).postDelayed({ process() }, delayMillis)
    }

    // コンテンツ情報を取得して保存
    fun saveContentsInfo(realmManager: RealmManager, appCode: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // The reply must be a JSON array of objects. A missing key or a non-integer orderNum
        // throws JSONException, which fetch turns into onFailure.
        fetch(Prefix.contentsInfoUrl(appCode), null, { text ->
            realmManager.saveContentsInfo(appCode, objects(JSONArray(text)).map { json ->
                ContentsInfoParams().also {
                    it.appCode = appCode
                    it.itemcd = json.getString("itemcd")
                    it.name = json.getString("name")
                    it.category = json.getString("category")
                    it.flags = json.getString("flags")
                    it.price = json.getString("price")
                    it.person = json.getString("person")
                    it.orderNum = json.getInt("orderNum")
                    it.openedAt = json.getString("openedAt")
                    it.closedAt = json.getString("closedAt")
                }
            })
        }, onSuccess, onFailure)
    }

    // プリ結果（サブメニューの見出しと公開日）を取得して保存
    fun savePreResult(realmManager: RealmManager, spm: SharedPreferencesManager, appCode: String, itemcd: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // Each array element becomes one sub-menu title with its openedAt, kept in reply order,
        // and ResultActivity pairs result bodies with that order.
        fetch(Prefix.preResultUrl(appCode, itemcd), null, { text ->
            realmManager.savePreResult(itemcd, objects(JSONArray(text)).map { json ->
                PreResultParams().also {
                    it.itemcd = itemcd
                    it.subMenuTitle = json.getString("subMenuTitle")
                    it.openedAt = json.getString("openedAt")
                }
            })
        }, onSuccess, onFailure)
    }

    // プロフィールを送って鑑定結果を取得して保存
    fun saveResult(realmManager: RealmManager, appCode: String, itemcd: String, profileParams: ProfileParams?, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // This order must match Prefix.useProfiles, because zip pairs the two by position and
        // drops any extra entries on the longer side. A null profile sends every field as an empty
        // string.
        val profileValues = listOf(profileParams?.fullName, profileParams?.birthday, profileParams?.gender,
            profileParams?.targetFullName, profileParams?.targetBirthday, profileParams?.targetGender)
        val params = mapOf("auth_id" to Prefix.resultApiAuthId(), "auth_password" to Prefix.resultApiAuthPassword()) +
            Prefix.useProfiles.zip(profileValues.map { it ?: "" })
        fetch(Prefix.resultUrl(appCode, itemcd), params, { text ->
            realmManager.saveResultSubMenu(itemcd, objects(JSONArray(text)).map { json ->
                ResultSubMenuParams().also {
                    it.itemcd = itemcd
                    it.body = json.getString("body")
                }
            })
        }, onSuccess, onFailure)
    }

    // お知らせのバージョンを取得して保存
    fun saveNewAppInfoGenerator(realmManager: RealmManager, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // This reply is a single JSON object, not an array, and only its version string is kept.
        fetch(Prefix.newAppInfoGeneratorUrl(), null, { text ->
            realmManager.saveNewAppInfoGenerator(JSONObject(text).getString("version"))
        }, onSuccess, onFailure)
    }

    /**
     * An empty array gives an empty list, which is still passed on to be saved.
     */
    private fun objects(jsonArray: JSONArray): List<JSONObject> = (0 until jsonArray.length()).map { jsonArray.getJSONObject(it) }

    /**
     * Fetches the URL off the main thread, then stores the answer and calls back on the main thread.
     * The system property "fortune.server" (e.g. http://127.0.0.1:8080), when set, takes the place of
     * the URL's scheme and host.
     */
    private fun fetch(url: String, params: Map<String, String>?, store: (String) -> Unit, onSuccess: () -> Unit, onFailure: () -> Unit) {
        val server = System.getProperty("fortune.server")
        // Only the leading scheme and host are replaced; the path and query stay as they are.
        val requestUrl = if (server == null) url else url.replaceFirst(Regex("^https?://[^/]+"), server)
        // The Handler is created on the calling thread but bound to the main looper, so the post
        // below reaches the main thread.
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val text = try {
                val connection = URL(requestUrl).openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                // A params map makes the request a POST with a form body; null leaves it a GET.
                if (params != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    // The body is key=value pairs joined by &. Values are URL-encoded as UTF-8 and
                    // keys are sent as they are; for example {a: "b c"} becomes a=b+c.
                    connection.outputStream.use { stream ->
                        stream.write(params.map { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.joinToString("&").toByteArray())
                    }
                }
                // Any status other than 200 gives null and so onFailure; the 10-second timeouts
                // surface as IOException, which also gives null.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) connection.inputStream.bufferedReader().use { it.readText() } else null
            } catch (e: IOException) {
                null
            }
            handler.post {
                // store runs on the main thread, so the Realm writes happen there; only a
                // JSONException from it is caught and turned into onFailure.
                val stored = text != null && try {
                    store(text)
                    true
                } catch (e: JSONException) {
                    false
                }
                if (stored) onSuccess() else onFailure()
            }
        }.start()
    }
}
