/*
 * Stand-in for Realm's RealmQuery (see Realm.kt). Conditions are joined by AND; or() starts a new group,
 * so it binds looser than the implicit AND, as in Realm: a.b.or().c is (a AND b) OR c.
 */
package io.realm

class RealmQuery<E : RealmObject>(private val store: MutableList<RealmObject>, private val clazz: Class<E>) {
    private val groups = mutableListOf(mutableListOf<(E) -> Boolean>())

    fun equalTo(fieldName: String, value: Any?): RealmQuery<E> = add { fieldValue(it, fieldName) == value }

    fun contains(fieldName: String, value: String): RealmQuery<E> =
        add { fieldValue(it, fieldName).toString().contains(value) }

    fun or(): RealmQuery<E> {
        groups.add(mutableListOf())
        return this
    }

    fun findAll(): RealmResults<E> = RealmResults(store) {
        store.filterIsInstance(clazz).filter { item -> groups.any { group -> group.all { it(item) } } }
    }

    fun findFirst(): E? = findAll().firstOrNull()

    private fun add(condition: (E) -> Boolean): RealmQuery<E> {
        groups.last().add(condition)
        return this
    }
}

internal fun fieldValue(realmObject: Any, fieldName: String): Any? =
    realmObject.javaClass.getDeclaredField(fieldName).apply { isAccessible = true }.get(realmObject)
