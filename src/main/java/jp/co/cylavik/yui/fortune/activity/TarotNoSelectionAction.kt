package jp.co.cylavik.yui.fortune.activity

/**
 * Dialog callback for the no-selection alert. Dismissing it does nothing.
 */
object TarotNoSelectionAction: () -> Unit {
    override fun invoke() {

        // No Selection Action

    }
}
