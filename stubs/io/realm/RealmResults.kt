/*
 * Stand-in for Realm's RealmResults (see Realm.kt). Like Realm's, the results are live: each read runs
 * the query again, so objects stored later show up in results taken earlier.
 */
package io.realm

class RealmResults<E : RealmObject>(private val store: MutableList<RealmObject>, private val source: () -> List<E>) :
    AbstractList<E>() {

    override val size: Int get() = source().size

    override fun get(index: Int): E = source()[index]

    override fun iterator(): Iterator<E> = source().iterator()

    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> {
        val comparator = compareBy<E> { fieldValue(it, fieldName) as Comparable<*>? }
        return RealmResults(store) { source().sortedWith(if (sortOrder == Sort.ASCENDING) comparator else comparator.reversed()) }
    }

    fun deleteAllFromRealm(): Boolean {
        val items = source()
        return store.removeAll { stored -> items.any { it === stored } }
    }
}
