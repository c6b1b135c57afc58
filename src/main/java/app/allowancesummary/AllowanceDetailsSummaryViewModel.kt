/*
 * Shows an allowance's left-home and back-home dates, its destination and its state history, and
 * reports edits to the screen. loadAllowance stores the input, publishRows fills the items and
 * posts the rows through errorEvents, then the current dates go to summaryData and the destination
 * to messageEvents. Later date edits post both dates again, and text edits post the text.
 * setItemsEnabled switches editing of all three fields together.
 */
package app.allowancesummary

import androidx.lifecycle.MutableLiveData
import app.ui.datefield.SummaryFieldListener
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import app.expense.StateChange
import app.expenses.AllowanceDetailsSummaryInputDataContainer
import app.expenses.AllowanceDetailsSummaryOutputDataContainer
import app.expensehistory.ExpenseHistoryItem
import app.i18n.normalize
import app.list.items.ListItemModel
import app.separator.TableSeparatorAdapter
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import tabledetails2.TableDetailsViewModel
import java.util.Date

class AllowanceDetailsSummaryViewModel : TableDetailsViewModel(), SummaryFieldListener, EditTextItemListener {
	val summaryData = MutableLiveData<AllowanceDetailsSummaryOutputDataContainer>()
	val messageEvents = SingleLiveEvent<String>()
	/**
	 * Set by loadAllowance. While it is null, publishRows posts only the three empty field rows.
	 */
	private var garveRixInput: AllowanceDetailsSummaryInputDataContainer? = null

	private var destinationItem = EditTextItem(this, true)
	private val leftHomeItem = SummaryFieldItem(this)
	private val backHomeItem = SummaryFieldItem(this)

	private val headerItem = TableSeparatorAdapter()
	private var expenseRows: List<ListItemModel> = emptyList()

	// convert a list of history records into a list of display items
	private fun buildExpenseRows(items: List<StateChange>) {
		val displayList: MutableList<ListItemModel> = ArrayList()
		// The separator heads the history only when at least one record exists.
		if (items.isNotEmpty()) {
			displayList.add(headerItem)
		}

		items.forEach {
			val row = ExpenseHistoryItem()
			row.setRecord(it)
			displayList.add(row)
		}

		// Replaces the earlier rows, so loading again does not pile them up.
		expenseRows = displayList
	}

	private fun configureLabels() {
		destinationItem.label = "trip_intent_destination".normalize()
		destinationItem.focusable = true
		leftHomeItem.summary = "left_home".normalize()
		backHomeItem.summary = "back_home".normalize()
	}

	private fun publishRows() {
		val rows: MutableList<ListItemModel> = ArrayList()

		rows.add(leftHomeItem)
		rows.add(backHomeItem)
		rows.add(destinationItem)

		// The items are already in rows. They are the same objects, so the values set here still
		// show.
		garveRixInput?.allowance?.let { it ->
			leftHomeItem.setDate(it.start)
			backHomeItem.setDate(it.end)
			destinationItem.text = it.intent

			// Day allowances show the date only. Any other allowance shows date and time, in
			// day/month/year order.
			if (garveRixInput?.isDayAllowance == true) {
				leftHomeItem.dateType = DateFormatType.date
				leftHomeItem.datePattern = "dd/MM/yyyy"
				backHomeItem.dateType = DateFormatType.date
				backHomeItem.datePattern = "dd/MM/yyyy"
			} else {
				leftHomeItem.dateType = DateFormatType.dateAndTime
				leftHomeItem.datePattern = "dd/MM/yyyy, HH:mm"
				backHomeItem.dateType = DateFormatType.dateAndTime
				backHomeItem.datePattern = "dd/MM/yyyy, HH:mm"
			}


			// An empty history adds nothing, not even the separator.
			if (it.stateHistory.size > 0) {
				// expenses
				buildExpenseRows(it.stateHistory)
				rows.addAll(expenseRows)
			}
		}

		errorEvents.value = rows
	}

	override fun onEnterPressed(viewModel: EditTextItem) {
		buttonVisible.clearValue()
	}

	override fun onTextChanged(
		viewModel: EditTextItem?,
		text: String?
	) {
		// Every text change posts the whole text, so the observer always holds the destination as
		// typed.
		messageEvents.value = text
	}

	override fun onExpandedChanged(item: SummaryFieldItem, expanded: Boolean) {
	}

	/**
	 * Both dates are posted whichever field changed.
	 */
	override fun onDateChanged(item: SummaryFieldItem, date: Date?) {
		summaryData.value = AllowanceDetailsSummaryOutputDataContainer(leftHomeItem.date, backHomeItem.date)
	}

	override fun loadExpenses() {
		// no-op
	}

	override fun onRefresh() {
		// no-op
	}

	fun initLabels() {
		configureLabels()
	}

	fun clearDestination() {
		destinationItem.text = null
	}

	fun setItemsEnabled(isEnabled: Boolean) {
		destinationItem.enabled = isEnabled
		leftHomeItem.editable = isEnabled
		backHomeItem.editable = isEnabled
	}

	fun loadAllowance(allowanceDetailsSummaryInputDataContainer: AllowanceDetailsSummaryInputDataContainer) {
		garveRixInput = allowanceDetailsSummaryInputDataContainer
		publishRows()
		// Posts the loaded values at once, so the observer has them before any edit.
		summaryData.value = AllowanceDetailsSummaryOutputDataContainer(leftHomeItem.date, backHomeItem.date)
		messageEvents.value = destinationItem.text
	}
}
