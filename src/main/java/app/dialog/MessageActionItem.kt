/*
 * Pairs a choice title with an optional click action for action-list dialogs.
 */
package app.dialog

data class MessageActionItem(
    val title: String,
    val action: (() -> Unit)?
)
