/*
 * Two helpers build and show non-cancelable alerts, one with a single button and one with two, and
 * each button runs its given action when pressed.
 */
package jp.co.cylavik.yui.fortune.commons

import android.app.Activity
import android.app.AlertDialog

/**
 * With setCancelable(false) the button is the user's only way to close the alert, which is how
 * LaunchActivity's retry is reached.
 */
fun showAlertDialog(activity: Activity, title: String, message: String, yuiMessage: String, action: () -> Unit) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(yuiMessage) { _, _ -> action() }
        .setCancelable(false)
        .show()
}

fun showAlertDialog(
    activity: Activity,
    title: String,
    message: String,
    positiveMessage: String,
    negativeMessage: String,
    positiveAction: () -> Unit,
    negativeAction: () -> Unit
) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveMessage) { _, _ -> positiveAction() }
        .setNegativeButton(negativeMessage) { _, _ -> negativeAction() }
        .setCancelable(false)
        .show()
}
