/*
 * Feeds TicketDetailsViewModel a template parsed with Gson and walks a new ticket's form. The
 * template name becomes the checked option, clicking a field's row opens a picker of its accepted
 * values, and the picked value lands in the row. Calling loadExpenses without the required data
 * emits a refresh event.
 */
package workorder

import app.fleet2.WorkOrderStatus
import app.ticket.TicketFieldGroup
import app.ticket.form.TicketDetailsViewModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.details.DetailsItem

/**
 * A new ticket opened from a template shows the template's fields, a field with accepted
 * values is filled from the picker, and saving without a name and customer asks for them.
 */
@RunWith(RobolectricTestRunner::class)
class TicketFormTest {

    /**
     * The field's Name holds a JSON text of its own: its Caption becomes the row title and its
     * AcceptedValues become the picker's choices.
     */
    private val template = """{"Name":"Pump service","TicketFields":[
        {"Name":"{\"Caption\":\"Pressure\",\"AcceptedValues\":[\"Low\",\"High\"]}","Value":null}]}"""

    /**
     * first throws if no row has that title, so a missing field fails the test here.
     */
    private fun row(form: TicketDetailsViewModel, title: String) =
        form.errorEvents.value!!.filterIsInstance<DetailsItem>().first { it.title == title }

    @Test
    fun templateFieldIsPickedAndMissingDataStopsTheSave() {
        val form = TicketDetailsViewModel()
        form.setTicketData(WorkOrderTicketDetailsDataContainer(Gson().fromJson(template, TicketFieldGroup::class.java),
            null, null, WorkOrderStatus.newStatus, WorkOrderActionType.add))
        form.initializeTicket()
        assertEquals("Pump service", form.optionChecked.value)

        form.onDetailsItemClick(row(form, "Pressure"))
        val picker = form.multiSelectLiveData.value!!
        assertEquals(listOf("Low", "High"), picker.multiSelectTicketFieldsList.map { it.value })
        form.setSelectedFieldHelper(WorkOrderSelectMultiSelectTicketFieldDataContainer(
            picker.multiSelectStringType, picker.multiSelectTicketFieldsList[1]))
        assertEquals("High", row(form, "Pressure").value)
        assertEquals(true, form.dialogVisible.value)

        var askedForMissingData = false
        // The observer is attached before loadExpenses so that the event it emits is caught.
        form.refreshEvent.observeForever { askedForMissingData = true }
        form.loadExpenses()
        assertTrue(askedForMissingData)
    }
}
