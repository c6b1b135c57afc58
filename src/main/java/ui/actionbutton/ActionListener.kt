/*
 * Callback that receives the action button item whose button was clicked.
 */
package ui.actionbutton

interface ActionListener {
   fun onActionClick(item:ActionButtonItem)
}
