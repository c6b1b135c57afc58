/*
 * A switch item uses this callback to report real changes to its check state.
 */
package tableswitch

interface ToggleListener {
    fun onCheckedChanged(item: TableSwitchItem, isChecked: Boolean)
}
