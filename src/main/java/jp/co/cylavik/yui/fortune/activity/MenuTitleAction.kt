/*
 * A function object whose invoke does nothing, usable as a no-op callback.
 */
package jp.co.cylavik.yui.fortune.activity

object MenuTitleAction: () -> Unit {
    override fun invoke() {

    }
}
