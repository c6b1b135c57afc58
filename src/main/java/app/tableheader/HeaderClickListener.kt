/*
 * Callback run when a header row is tapped, which receives that header item.
 */
package app.tableheader

interface HeaderClickListener {
    fun onHeaderClicked(item: ExpandableHeaderItem)
}
