/*
 * Collapsible machine group whose title comes from its group type and whose summary lists the
 * texts of selected items; the expansion and loading flags use their own Gson names.
 */
package app.machines3

import com.google.gson.annotations.SerializedName

class MachineGroup(val groupType: MachineGroupType) : ExpandableGroup {
    override val title: String
        get() = groupType.getGroupTypeLabel()

    override var items: List<SelectableItem>? = null

    @SerializedName("isHeaderExpanded")
    override var isExpanded: Boolean = false

    @SerializedName("IsDataLoading")
    var isDataLoading: Boolean = false

    /**
     * Null when items is null and empty when nothing is selected, e.g. selected texts A and C give
     * "A, C".
     */
    override val summary: String?
        get() = items?.filter { it.isSelected && it.text.isNotEmpty() }?.joinToString(", ") { it.text }

    var children: List<SelectableItem> = emptyList()

    override fun isCollapsible(): Boolean = true

    override fun isLoading(): Boolean = isDataLoading

}
