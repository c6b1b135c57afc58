/*
 * Lets the user pick one option from a multi-select ticket field and reports the choice through
 * selectionEvent. setState caches the field's selection, options and title. resetState then pushes
 * the cached options into optionItems, each marked unselected. Because of that, setState must run
 * first: if it hasn't, or if it got null, optionItems becomes null.
 */
package app.filter

import app.machines3.SelectableItem
import app.mapping.toInstallItem
import app.selectoption.SelectOptionViewModel
import app.ticket.TextHolder
import app.util.SingleLiveEvent
import workorder.MultiSelectStringType
import workorder.WorkOrderMultiSelectTicketFieldDataContainer
import workorder.WorkOrderSelectMultiSelectTicketFieldDataContainer

class FilterViewModel : SelectOptionViewModel() {

    val selectionEvent = SingleLiveEvent<WorkOrderSelectMultiSelectTicketFieldDataContainer>()

    private var selection: MultiSelectStringType? = null
    private var options: List<TextHolder>? = null
    private var query: String? = null

    private fun publishOptions() {
        optionItems.value = options?.map { it.toInstallItem(false) }
    }

    override fun loadData() {
    }

    override fun onRefresh() {

    }

    override fun onConfirm() {

    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Matches the tapped item back to its option by comparing the option value with the item's
        // text. If options is null, the option passed on is null. If options is set but has no
        // match, first throws NoSuchElementException.
        val option = options?.first { it.value == optionItem.text }
        // The emitted container pairs the cached selection with the chosen option.
        val ticketField = WorkOrderSelectMultiSelectTicketFieldDataContainer(selection, option)
        selectionEvent.value = ticketField
    }

    override fun onSearchChanged(searchKeyword: String) {

    }

    fun setState(state: WorkOrderMultiSelectTicketFieldDataContainer?) {
        selection = state?.multiSelectStringType
        options = state?.multiSelectTicketFieldsList
        query = state?.title
    }

    fun resetState() {
        emptyVisible.value = false
        footerVisible.value = false
        toastMessage.value = query
        messageText.value = null
        publishOptions()
    }

}
