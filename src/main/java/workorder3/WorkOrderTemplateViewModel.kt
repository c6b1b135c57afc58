/*
 * Loads work order templates from the ticket service and offers them as selectable options, led by
 * a "no template" entry. resetState clears the screen flags and starts the load. The result flows
 * through handleTemplates into templates and optionItems. A tapped option is resolved back to its
 * template and emitted once through selectedTemplate, while failures go to errorEvents.
 */
package workorder3

import i18n.normalize
import app.machines3.SelectableItem
import app.mapping.asSelectableItem
import app.selectoption.SelectOptionViewModel
import app.ticket.TicketFieldGroup
import app.ticket.api.TicketApi
import app.util.SingleLiveEvent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WorkOrderTemplateViewModel : SelectOptionViewModel() {

    val service: TicketApi by inject()
    private var templates: List<TicketFieldGroup> = emptyList()
    private var disposable: Disposable? = null

    val selectedTemplate = SingleLiveEvent<TicketFieldGroup>()

    fun resetState() {
        emptyVisible.value = false
        footerVisible.value = false
        toastMessage.value = normalize("work_order_templates")
        messageText.value = null
        loadTemplates()
    }

    private fun loadTemplates() {
        // Disposing the previous request first keeps an earlier response from overwriting the list
        // when resetState runs again.
        disposable?.dispose()
        disposable =
            service
                .getStatuses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { dialogVisible.setValue(true) }
                .doFinally { hideDialog() }
                .subscribe(::handleTemplates, ::handleError)
    }

    private fun handleTemplates(templates: List<TicketFieldGroup>) {
        setTemplates(templates)
    }

    private fun handleError(error: Throwable) {
        postError(error)
    }

    private fun setTemplates(templates: List<TicketFieldGroup>) {
        // The empty template is placed first, so the option list has at least one entry even when
        // the service returns none.
        this.templates = listOf(createEmptyTemplate()) + templates
        publishTemplateItems()
    }

    private fun createEmptyTemplate(): TicketFieldGroup {
        val empty = TicketFieldGroup()
        empty.name = normalize("work_order_no_template")
        return empty
    }

    private fun publishTemplateItems() {
        optionItems.value = templates.map { it.asSelectableItem(false) }
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Templates are matched by name, so the first of any duplicate names wins, and first
        // throws NoSuchElementException if no name matches.
        selectedTemplate.value = templates.first { it.name == optionItem.text }
    }

    override fun onConfirm() = Unit

    override fun onRefresh() = Unit

    override fun onSearchChanged(searchKeyword: String) = Unit

    override fun loadData() = Unit

    private fun postError(error: Throwable) {
        errorEvents.value = error
    }

    private fun hideDialog() {
        dialogVisible.value = false
    }

    override fun onCleared() {
        super.onCleared()
        // Stops any request still running, so no result is delivered after the view model is
        // cleared.
        disposable?.dispose()
    }
}
