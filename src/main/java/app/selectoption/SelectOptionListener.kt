/*
 * Callbacks from SelectOptionAdapter for a row tap and for a tap on the revealed action button.
 */
package app.selectoption

import app.machines3.SelectableItem

interface SelectOptionListener {
	fun onOptionSelected(item: SelectableItem)
	fun onActionClick(item: SelectableItem)
}
