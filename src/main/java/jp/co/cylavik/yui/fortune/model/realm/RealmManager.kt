/*
 * Wraps one default Realm, opened at construction, and pairs each stored record type with read and
 * save calls. Reads return query results or, for single-row types, an unsaved default object when
 * nothing is stored. List saves and single-row saves go through replace, which deletes the rows a
 * query matches and inserts the new ones in one transaction, so a save overwrites instead of
 * appending. Profiles and appraisal history append instead: profiles are numbered after the last
 * id, and a history row is skipped when an identical one already exists.
 */
package jp.co.cylavik.yui.fortune.model.realm

import android.content.Context

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

/**
 * Reads and writes the app's stored data. Results are live, as Realm's are.
 */
class RealmManager(context: Context) {
    /**
     * Every query and transaction below runs on this instance, and Realm instances are confined to
     * the thread that opened them.
     */
    private val realm: Realm

    init {
        // Realm.init has to run before getDefaultInstance, which fails without it.
        Realm.init(context)
        realm = Realm.getDefaultInstance()
    }

    // プロフィール（登録順）
    val profile: RealmResults<ProfileParams>
        get() = realm.where(ProfileParams::class.java).findAll().sort("id", Sort.ASCENDING)

    /**
     * The highest id, since profile is sorted ascending; null when no profile is stored.
     */
    val lastProfile: ProfileParams?
        get() = profile.lastOrNull()

    /**
     * Null when no stored profile has this id.
     */
    fun getProfile(id: Int): ProfileParams? = realm.where(ProfileParams::class.java).equalTo("id", id).findFirst()

    // 新しいプロフィールは最後のIDの次の番号で保存
    fun saveProfile(profileParams: ProfileParams) {
        // Example: with ids 1 and 2 stored, the new profile gets 3; with none, it gets 0 + 1 = 1.
        // The object passed in is itself changed.
        profileParams.id = (lastProfile?.id ?: 0) + 1
        // copyToRealm stores a managed copy; the argument stays unmanaged.
        realm.executeTransaction { it.copyToRealm(profileParams) }
    }

    // 選択中のメニュー（未保存なら既定値）
    val selectedData: SelectedDataParams
        get() = realm.where(SelectedDataParams::class.java).findFirst() ?: SelectedDataParams()

    /**
     * Keeps at most one selection, because replace runs on the unfiltered query and deletes every
     * stored row before inserting this one.
     */
    fun saveSelectedData(appCode: String, itemcd: String, beforeViewName: String, selectedAppraisalHistoryIndexNumber: Int) {
        replace(realm.where(SelectedDataParams::class.java), listOf(SelectedDataParams().also {
            it.appCode = appCode
            it.itemcd = itemcd
            it.beforeViewName = beforeViewName
            it.selectedAppraisalHistoryIndexNumber = selectedAppraisalHistoryIndexNumber
        }))
    }

    /**
     * Shared by the reads below and by saveContentsInfo, so reads and replaces cover the same app
     * code's rows.
     */
    fun getContentsInfoQuery(appCode: String): RealmQuery<ContentsInfoParams> =
        realm.where(ContentsInfoParams::class.java).equalTo("appCode", appCode)

    fun getContentsInfo(appCode: String): RealmResults<ContentsInfoParams> = getContentsInfoQuery(appCode).findAll()

    // 該当メニューがなければ空のコンテンツ情報
    fun getContentsInfo(appCode: String, itemcd: String): ContentsInfoParams =
        getContentsInfoQuery(appCode).equalTo("itemcd", itemcd).findFirst() ?: ContentsInfoParams()

    /**
     * Replaces only rows of this appCode. The list is stored as given, so callers pass rows
     * carrying that same appCode, as seedTop does by filtering.
     */
    fun saveContentsInfo(appCode: String, contentsInfoDatas: List<ContentsInfoParams>) =
        replace(getContentsInfoQuery(appCode), contentsInfoDatas)

    fun getPreResult(itemcd: String): RealmResults<PreResultParams> =
        realm.where(PreResultParams::class.java).equalTo("itemcd", itemcd).findAll()

    /**
     * Replaces all pre-results of this item code; an empty list just clears them.
     */
    fun savePreResult(itemcd: String, preResultDatas: List<PreResultParams>) =
        replace(realm.where(PreResultParams::class.java).equalTo("itemcd", itemcd), preResultDatas)

    fun getResultSubMenu(itemcd: String): RealmResults<ResultSubMenuParams> =
        realm.where(ResultSubMenuParams::class.java).equalTo("itemcd", itemcd).findAll()

    fun saveResultSubMenu(itemcd: String, resultSubMenuDatas: List<ResultSubMenuParams>) =
        replace(realm.where(ResultSubMenuParams::class.java).equalTo("itemcd", itemcd), resultSubMenuDatas)

    // 鑑定履歴（古い順）
    val appraisalHistory: RealmResults<AppraisalHistoryParams>
        get() = realm.where(AppraisalHistoryParams::class.java).findAll()

    /**
     * A position in the unsorted history query; an index outside it throws.
     */
    fun getAppraisalHistory(index: Int): AppraisalHistoryParams = appraisalHistory[index]

    fun getAppraisalHistoryFound(appCode: String, itemcd: String, profileId: Int): Boolean =
        realm.where(AppraisalHistoryParams::class.java).equalTo("appCode", appCode).equalTo("itemcd", itemcd)
            .equalTo("profileId", profileId).findFirst() != null

    fun saveAppraisalHistory(appCode: String, itemcd: String, profileId: Int) {
        // This check keeps one row per app code, item code and profile id; it runs before the
        // transaction.
        if (getAppraisalHistoryFound(appCode, itemcd, profileId)) return
        realm.executeTransaction {
            it.copyToRealm(AppraisalHistoryParams().also { history ->
                history.appCode = appCode
                history.itemcd = itemcd
                history.profileId = profileId
            })
        }
    }

    // お知らせ（未保存なら空のバージョン）
    val newAppInfoGenerator: NewAppInfoGeneratorParams
        get() = realm.where(NewAppInfoGeneratorParams::class.java).findFirst() ?: NewAppInfoGeneratorParams()

    fun saveNewAppInfoGenerator(version: String) =
        replace(realm.where(NewAppInfoGeneratorParams::class.java), listOf(NewAppInfoGeneratorParams().also { it.version = version }))

    /**
     * Deletes the query's rows and inserts datas in one transaction. If anything throws, Realm
     * cancels the transaction and the old rows stay. The query runs inside the transaction, so it
     * sees the current rows.
     */
    private fun <E : RealmObject> replace(query: RealmQuery<E>, datas: List<E>) {
        realm.executeTransaction { realm ->
            query.findAll().deleteAllFromRealm()
            // Each element is copied in, and the caller's objects stay unmanaged.
            datas.forEach { realm.copyToRealm(it) }
        }
    }
}
