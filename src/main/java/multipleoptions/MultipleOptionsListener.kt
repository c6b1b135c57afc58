/*
 * Callbacks the adapter uses when a group header or an option is clicked.
 */
package multipleoptions

import app.machines3.ExpandableGroup
import app.machines3.SelectableItem

interface MultipleOptionsListener
{
    fun onGroupToggled(group: ExpandableGroup)
    fun onOptionToggled(item: SelectableItem)
}
