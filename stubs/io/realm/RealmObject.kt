/* Stand-in for Realm's RealmObject: the base of the stored classes (see Realm.kt). */
package io.realm

abstract class RealmObject
