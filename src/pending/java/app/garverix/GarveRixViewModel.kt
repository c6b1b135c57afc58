package app.garverix

import androidx.lifecycle.MutableLiveData
import app.datefield.GarveRixListener
import app.datefield.DateFormatType
import app.datefield.SummaryFieldItem
import app.expense.StateChange
import app.expenses.GarveRixInput
import app.expenses.GarveRixOutput
import app.expensehistory.ExpenseHistoryItem
import app.i18n.normalize
import app.list.items.ListItemModel
import app.separator.TableSeparatorAdapter
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.util.SingleLiveEvent
import tabledetails2.TableDetailsViewModel
import java.util.Date

class GarveRixViewModel : TableDetailsViewModel(), GarveRixListener, EditTextItemListener {
	val summaryData = MutableLiveData<GarveRixOutput>()
	val messageEvents = SingleLiveEvent<String>()
	private var garveRixInput: GarveRixInput? = null

	private var destinationItem = EditTextItem(this, true)
	private val leftHomeItem = SummaryFieldItem(this)
	private val backHomeItem = SummaryFieldItem(this)

	private val headerItem = TableSeparatorAdapter()
	private var expenseRows: List<ListItemModel> = emptyList()

	// convert a list of history records into a list of display items
	private fun buildExpenseRows(items: List<StateChange>) {
		val displayList: MutableList<ListItemModel> = ArrayList()
		if (items.isNotEmpty()) {
			displayList.add(headerItem)
		}

		items.forEach {
			val row = ExpenseHistoryItem()
			row.setRecord(it)
			displayList.add(row)
		}

		expenseRows = displayList
	}

	private fun configureLabels() {
		destinationItem.setLabel("trip_intent_destination".normalize())
		destinationItem.setFocusable(true)
		leftHomeItem.setLabel("left_home".normalize())
		backHomeItem.setLabel("back_home".normalize())
	}

	/**
	 * Order is fixed: left home, back home, destination, then expense rows. Without an input or
	 * allowance, only the three field rows are published, keeping their previous values.
	 */
	private fun publishRows() {
		val rows: MutableList<ListItemModel> = ArrayList()

		rows.add(leftHomeItem)
		rows.add(backHomeItem)
		rows.add(destinationItem)

		garveRixInput?.allowance?.let { it ->
			leftHomeItem.setDate(it.startDate)
			backHomeItem.setDate(it.endDate)
			destinationItem.setText(it.description)

			// Day allowances show only the date. Other allowances also show hours and minutes.
			if (garveRixInput?.isDayAllowance == true) {
				leftHomeItem.setDateFormatType(DateFormatType.date)
				leftHomeItem.setDateFormat("dd/MM/yyyy")
				backHomeItem.setDateFormatType(DateFormatType.date)
				backHomeItem.setDateFormat("dd/MM/yyyy")
			} else {
				leftHomeItem.setDateFormatType(DateFormatType.dateAndTime)
				leftHomeItem.setDateFormat("dd/MM/yyyy, HH:mm")
				backHomeItem.setDateFormatType(DateFormatType.dateAndTime)
				backHomeItem.setDateFormat("dd/MM/yyyy, HH:mm")
			}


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
		viewModel: EditTextItem,
		text: String?
	) {
		// Every edit is forwarded, including a null text.
		messageEvents.value = text
	}

	override fun onCheckedChanged(viewModel: SummaryFieldItem, checked: Boolean) {
	}

	/**
	 * Both date items report here. The date argument is ignored and the output is rebuilt from
	 * both items, so it always carries the current pair.
	 */
	override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {
		summaryData.value = GarveRixOutput(leftHomeItem.date, backHomeItem.date)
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
		destinationItem.clear()
	}

	fun setItemsEnabled(isEnabled: Boolean) {
		destinationItem.setEnabled(isEnabled)
		leftHomeItem.isEnabled = isEnabled
		backHomeItem.isEnabled = isEnabled
	}

	/**
	 * publishRows must run first so the date and destination items hold the allowance's values
	 * before they are read for the output and message.
	 */
	fun loadAllowance(allowanceDetailsSummaryInputDataContainer: GarveRixInput) {
		garveRixInput = allowanceDetailsSummaryInputDataContainer
		publishRows()
		summaryData.value = GarveRixOutput(leftHomeItem.date, backHomeItem.date)
		messageEvents.value = destinationItem.text
	}
}
