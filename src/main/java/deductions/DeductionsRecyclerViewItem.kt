/*
 * Holds one list row: its source object, row kind, label and switch state.
 */
package deductions

data class DeductionsRecyclerViewItem(
    var objectItem: Any? = null,
    var viewType: DeductionViewType = DeductionViewType.unspecified,
    var title: String? = "",
    var isOn: Boolean? = false
)
