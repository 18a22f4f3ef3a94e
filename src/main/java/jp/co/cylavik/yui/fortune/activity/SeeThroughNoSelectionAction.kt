package jp.co.cylavik.yui.fortune.activity

/**
 * Dialog callback for the see-through no-selection alert. Dismissing it does nothing.
 */
object SeeThroughNoSelectionAction: () -> Unit {
    override fun invoke() {

        // No Selection Action

    }
}
