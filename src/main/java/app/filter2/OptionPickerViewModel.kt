/*
 * Holds a list of string options taken from a state container and publishes them as unselected
 * items. A click emits a one-shot event that pairs the chosen option with the stored error code
 * type. loadState must run before reset, because reset publishes whatever loadState stored.
 */
package app.filter2

import app.mapping.asSelectableItem
import app.machines3.SelectableItem
import app.selectoption.SelectOptionViewModel
import app.ticket.StringHolder
import app.util.SingleLiveEvent
import workorder.ErrorCodeType
import workorder.TicketErrorCodeDataContainer
import workorder.SelectTicketErrorCodeDataContainer

class OptionPickerViewModel : SelectOptionViewModel() {
    private var options: List<StringHolder>? = null
    private var filter: ErrorCodeType? = null
    private var keyword: String? = null

    val selectionEvents = SingleLiveEvent<SelectTicketErrorCodeDataContainer>()

    override fun onSearchChanged(searchKeyword: String) {
    }

    override fun onConfirm() {
    }

    private fun publishOptions() {
        // If no state has been loaded, options is null and the item list is set to null.
        optionItems.value = options?.map { options -> options.asSelectableItem(false) }
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // first throws when no option's value equals the clicked text; a null options list gives a
        // null corner.
        val corner = options?.first { it.value == optionItem.text }
        selectionEvents.value = SelectTicketErrorCodeDataContainer(corner, filter)
    }

    override fun onRefresh() {
    }

    override fun loadData() {
    }

    fun reset() {
        emptyVisible.value = false
        footerVisible.value = false
        // The toast shows the loaded title, or null when no state was given.
        toastMessage.value = keyword
        messageText.value = null
        publishOptions()
    }

    fun loadState(state: TicketErrorCodeDataContainer?) {
        // A null state clears all three fields.
        options = state?.ticketErrorCodeList
        filter = state?.errorCodeType
        keyword = state?.title
    }
}
