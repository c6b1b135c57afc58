/*
 * Callback for clicks on a details row, given the clicked item.
 */
package ui.details

interface DetailsItemListener {

    fun onDetailsItemClick(listItem: DetailsItem)
}
