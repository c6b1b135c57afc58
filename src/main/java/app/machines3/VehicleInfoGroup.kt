/*
 * Collapsible vehicle information group titled by its type, with a summary of selected item texts.
 * Its expansion and loading flags are kept in private Gson-mapped fields.
 */
package app.machines3

import com.google.gson.annotations.SerializedName

class VehicleInfoGroup(val groupType: VehicleInfoGroupType) : ExpandableGroup
{
    override val title: String
        get() = groupType.getGroupTypeLabel()

    override var items: List<SelectableItem>? = null

    @SerializedName("isHeaderExpanded")
    private var isHeaderExpanded: Boolean = false

    @SerializedName("IsDataLoading")
    private var isDataLoading: Boolean = false

    override val summary: String?
        get() = items?.filter { it.isSelected && it.text.isNotEmpty() }?.joinToString(", ") { it.text }

    // This setter and setExpandedFlag both write isHeaderExpanded, so either route changes the
    // value Gson serializes under that name.
    override var isExpanded: Boolean
        get() = isHeaderExpanded
        set(value)
        {
            isHeaderExpanded = value
        }

    fun setExpandedFlag(isExpanded: Boolean)
    {
        this.isHeaderExpanded = isExpanded
    }

    override fun isCollapsible(): Boolean
    {
        return true
    }

    override fun isLoading(): Boolean
    {
        return isDataLoading
    }
}
