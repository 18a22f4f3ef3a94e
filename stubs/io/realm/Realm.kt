/*
 * Stand-in for Realm (io.realm). Realm's jar needs Android-only native libraries and a Gradle bytecode
 * step, so this is a small in-memory store with only the members that the app calls. Each application
 * context has its own store, which lives as long as the process.
 */
package io.realm

import android.content.Context
import java.util.WeakHashMap

class Realm private constructor(private val store: MutableList<RealmObject>) {

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(store, clazz)

    fun executeTransaction(transaction: (Realm) -> Unit) = transaction(this)

    fun <E : RealmObject> copyToRealm(realmObject: E): E {
        store.add(realmObject)
        return realmObject
    }

    companion object {
        private val stores = WeakHashMap<Context, MutableList<RealmObject>>()
        private var current: MutableList<RealmObject> = ArrayList()

        @Synchronized
        fun init(context: Context) {
            current = stores.getOrPut(context.applicationContext) { ArrayList() }
        }

        @Synchronized
        fun getDefaultInstance(): Realm = Realm(current)
    }
}
