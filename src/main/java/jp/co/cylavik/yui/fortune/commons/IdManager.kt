/*
 * Hands out fresh view ids; each read of newId makes one and records it in beforeId.
 */
package jp.co.cylavik.yui.fortune.commons

import android.view.View

class IdManager {
    // 最後に払い出したID
    var beforeId: Int = 0
        private set

    // 新しいビューIDを払い出す
    val newId: Int
        get() {
            beforeId = View.generateViewId()
            return beforeId
        }
}
