/*
 * Turns a list of TicketField records into form rows, listens to their edits, and reads the rows
 * back into TicketField records. Each field's name holds a JSON FieldDefinition that Gson parses
 * for caption, bounds and accepted values, while type picks the row kind and metaData holds the
 * current value. buildViewModels fills the shared items list, which currentValues, findViewModel
 * and setEditable all read, so it has to run first. Edits reach the callback as
 * onFieldValueChanged and Enter as onFieldsChanged. A tap on either multiselect row asks the
 * callback for options, and applyMultiselectSelection writes the chosen value back.
 */
package app.ticket.form

import android.text.InputType
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import app.fleet2.FieldType
import app.format.NumberParser
import i18n.parseDate
import app.json.DateUtils2
import app.list.items.ListItemModel
import app.separator.TableSeparatorAdapter
import serialization.GsonBuilderProvider
import summary.AllowanceSummaryListener
import summary.DateFormatType
import summary.SummaryFieldItem
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import app.ticket.FieldDefinition
import app.ticket.TextHolder
import app.ticket.TicketField
import workorder.MultiSelectStringType
import java.util.Date

class TicketFieldsPresenter(private val callback: TicketFieldsCallback?): DetailsItemListener, EditTextItemListener, AllowanceSummaryListener, ToggleListener {

    private val header = TableSeparatorAdapter()
    /**
     * The two multiselect rows are single instances reused for every matching field;
     * onDetailsClicked and applyMultiselectSelection tell them apart by these fields.
     */
    private val multiSelectTicketField = DetailsItem(this)
    private val multiSelectRegTicketField = DetailsItem(this)
    /**
     * Decimal-place limits passed to setSecondaryLimit for double, doubleD1 and doubleD2 fields
     * respectively.
     */
    private val DOUBLE_DECIMAL_MAX = 6
    private val DOUBLE_ONE_DECIMAL_MAX = 1
    private val DOUBLE_TWO_DECIMAL_MAX = 2
    /**
     * Rows built by buildViewModels, header first; the same list object is returned to the caller
     * and read back by currentValues, findViewModel and setEditable.
     */
    private val items = ArrayList<ListItemModel>()

    /**
     * Only rows with a TicketField payload react. The options are the definition's acceptedValues
     * in their given order, or an empty list when it has none; a DetailsItem other than the two
     * multiselect rows sends nothing.
     */
    override fun onDetailsClicked(viewModel: DetailsItem) {
        (viewModel.payload as? TicketField)?.let {
            val fieldDefinition: FieldDefinition = GsonBuilderProvider().create().fromJson(it.name, FieldDefinition::class.java)
            val values = fieldDefinition.acceptedValues ?: emptyList()
            val options = toTicketOptions(values)
            if (viewModel == multiSelectTicketField) callback?.onMultiselectOptions(this, MultiSelectStringType.multiSelectString, options)
            if (viewModel == multiSelectRegTicketField) callback?.onMultiselectOptions(this, MultiSelectStringType.multiSelectStringReg, options)
        }
    }

    /**
     * Every keystroke reports a value change; the text is not kept here, since buildTicketFields
     * reads it later from the row.
     */
    override fun onTextChanged(viewModel: EditTextItem, string: String?) {
        callback?.onFieldValueChanged(this)
    }

    /**
     * Enter is the one event that reports onFieldsChanged instead of onFieldValueChanged.
     */
    override fun onEnterPressed(viewModel: EditTextItem) {
        callback?.onFieldsChanged(this)
    }

    override fun onSummaryFieldChanged(viewModel: SummaryFieldItem, checked: Boolean) {
    }

    override fun onCheckedChanged(viewModel: TableSwitchItem, checked: Boolean) {
        callback?.onFieldValueChanged(this)
    }

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {
        callback?.onFieldValueChanged(this)
    }

    /**
     * Wraps each accepted value string in a TextHolder, keeping order; an empty list gives an
     * empty list.
     */
    private fun toTicketOptions(aOptions: List<String>): List<TextHolder> {
        val options = ArrayList<TextHolder>()
        for (element in aOptions) {
            val ticketField = TextHolder()
            ticketField.value = element
            options.add(ticketField)
        }
        return options
    }


    /**
     * True when the lists differ in length or any position holds values not equal by equals.
     * Example: [5L, "a"] against [5L, "b"] returns true at index 1; a Long 5 against a Double 5.0
     * also counts as changed, since they are not equal.
     */
    fun valuesChanged(existingFieldValues: List<Any?>, updatedFieldValues: List<Any?>): Boolean {
        if (existingFieldValues.size != updatedFieldValues.size) return true
        for ((n, i) in updatedFieldValues.withIndex()) {
            if (i != existingFieldValues[n]) return true
        }
        return false
    }

    //**********************************
    // VIEW BUILDER & PARSER
    //**********************************

    fun buildTicketFields(ticketFieldsTVMList: List<ListItemModel>): List<TicketField> {
        val ticketFieldList = ArrayList<TicketField>()
        // Each row is tested against all four row kinds in turn; rows of none of them, and rows
        // whose payload is not a TicketField or whose TicketField value is null, add nothing.
        for (viewModel in ticketFieldsTVMList) {
            val editTextItem = viewModel as? EditTextItem
            var fieldDefinitionTicket = editTextItem?.payload as? TicketField
            var fieldDefinitionString = fieldDefinitionTicket?.value
            if (editTextItem != null && fieldDefinitionTicket != null && fieldDefinitionString != null) {
                val newTicketField = TicketField()
                newTicketField.value = fieldDefinitionString
                newTicketField.name = fieldDefinitionTicket.name
                newTicketField.type = fieldDefinitionTicket.type
                val doubleValue = fieldDefinitionTicket.metaData as? Double
                val longValue = fieldDefinitionTicket.metaData as? Long
                val text = editTextItem.text2
                var value: Any? = text
                if (doubleValue != null) {
                    value = if (!text.isNullOrEmpty()) text.toDoubleOrNull() else null
                } else if (longValue != null) {
                    value = if (!text.isNullOrEmpty()) text.toLong() else null
                }
                newTicketField.metaData = value
                ticketFieldList.add(newTicketField)
            }

            val summaryTVM = viewModel as? SummaryFieldItem
            fieldDefinitionTicket = summaryTVM?.payload as? TicketField
            fieldDefinitionString = fieldDefinitionTicket?.value
            if (summaryTVM != null && fieldDefinitionTicket != null && fieldDefinitionString != null) {
                val newTicketField = TicketField()
                newTicketField.value = fieldDefinitionString
                newTicketField.name = fieldDefinitionTicket.name
                newTicketField.type = fieldDefinitionTicket.type
                // The date row's current value replaces metaData as it is.
                newTicketField.metaData = summaryTVM.value
                ticketFieldList.add(newTicketField)
            }

            val switchTVM = viewModel as? TableSwitchItem
            fieldDefinitionTicket = switchTVM?.payload as? TicketField
            fieldDefinitionString = fieldDefinitionTicket?.value
            if (switchTVM != null && fieldDefinitionTicket != null && fieldDefinitionString != null) {
                val newTicketField = TicketField()
                newTicketField.value = fieldDefinitionString
                newTicketField.name = fieldDefinitionTicket.name
                newTicketField.type = fieldDefinitionTicket.type
                // The switch state becomes a Boolean metaData.
                newTicketField.metaData = switchTVM.isChecked
                ticketFieldList.add(newTicketField)

            }

            val detailsTVM = viewModel as? DetailsItem
            fieldDefinitionTicket = detailsTVM?.payload as? TicketField
            fieldDefinitionString = fieldDefinitionTicket?.value
            if (detailsTVM != null && fieldDefinitionTicket != null && fieldDefinitionString != null) {
                val newTicketField = TicketField()
                newTicketField.value = fieldDefinitionString
                newTicketField.name = fieldDefinitionTicket.name
                newTicketField.type = fieldDefinitionTicket.type
                // The row's current value, from the stored metaData or from
                // applyMultiselectSelection, becomes metaData.
                newTicketField.metaData = detailsTVM.value
                ticketFieldList.add(newTicketField)
            }
        }
        return ticketFieldList
    }

    fun buildViewModels(ticketFieldsList: List<TicketField>): MutableList<ListItemModel> {
        // items is never cleared here, so each call appends another header and set of rows after
        // any earlier ones.
        items.add(header)

        for (ticketField in ticketFieldsList) {
            // The field name is parsed as JSON into its FieldDefinition, which supplies the
            // caption and, for date rows, the bounds.
            val fieldDefinition: FieldDefinition = GsonBuilderProvider().create().fromJson(ticketField.name, FieldDefinition::class.java)

            // Number and text types share the edit-text row; the runtime type of metaData, not the
            // field type, decides the starting text and keyboard.
            if (ticketField.type == FieldType.int32 || ticketField.type == FieldType.text || ticketField.type == FieldType.double || ticketField.type == FieldType.doubleD1 || ticketField.type == FieldType.doubleD2) {
                val taxTicketField = EditTextItem(this as EditTextItemListener)
                taxTicketField.payload = ticketField
                taxTicketField.label = fieldDefinition.caption

                val longMetaData = ticketField.metaData as? Long
                if (longMetaData != null) {
                    // toInt keeps only the low 32 bits, so a Long outside the Int range shows a
                    // different number.
                    taxTicketField.text = NumberParser.formatInt(longMetaData.toInt())
                    taxTicketField.setInputType(InputType.TYPE_CLASS_NUMBER)
                }

                val textMetaData = ticketField.metaData as? String
                if (textMetaData != null) {
                    taxTicketField.text = textMetaData
                }

                // Only double, doubleD1 and doubleD2 get a decimal limit (6, 1 or 2 places); an
                // int32 or text field holding a Double still gets the decimal keyboard but no
                // limit.
                val doubleMetaData = ticketField.metaData as? Double
                if (doubleMetaData != null) {
                    if (ticketField.type == FieldType.double) {
                        taxTicketField.setSecondaryLimit(DOUBLE_DECIMAL_MAX)
                    }
                    else if (ticketField.type == FieldType.doubleD1) {
                        taxTicketField.setSecondaryLimit(DOUBLE_ONE_DECIMAL_MAX)
                    }
                    else if (ticketField.type == FieldType.doubleD2) {
                        taxTicketField.setSecondaryLimit(DOUBLE_TWO_DECIMAL_MAX)
                    }
                    taxTicketField.text = NumberParser.formatDouble(doubleMetaData)
                    taxTicketField.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                }
                items.add(taxTicketField)
            }

            if (ticketField.type == FieldType.date || ticketField.type == FieldType.time || ticketField.type == FieldType.dateTime) {
                val summaryField = SummaryFieldItem(this)
                summaryField.payload = ticketField
                summaryField.setLabel(fieldDefinition.caption)

                val minDate = fieldDefinition.minValueAsString
                if (minDate != null) {
                    // Bounds in the definition are read as dd.MM.yyyy strings, while stored values
                    // go through DateUtils2.parseServerDate.
                    summaryField.setMinDate(minDate.parseDate("dd.MM.yyyy"))
                }

                val maxDate = fieldDefinition.maxValueAsString
                if (maxDate != null) {
                    summaryField.setMaxDate(maxDate.parseDate("dd.MM.yyyy"))
                }

                val fromMetaData = ticketField.metaData as? String
                if (fromMetaData != null) {
                    val dateTime = DateUtils2.parseServerDate(fromMetaData)
                    summaryField.setDate(dateTime)
                }

                // The display pattern follows the field type: date shows the day, time shows hours
                // and minutes, and dateTime shows both.
                if (ticketField.type == FieldType.date) {
                    summaryField.setFormatType(DateFormatType.date)
                    summaryField.setFormat("dd/MM/yyyy")
                }
                if (ticketField.type == FieldType.time) {
                    summaryField.setFormatType(DateFormatType.time)
                    summaryField.setFormat("HH:mm")
                }
                if (ticketField.type == FieldType.dateTime) {
                    summaryField.setFormatType(DateFormatType.dateAndTime)
                    summaryField.setFormat("dd/MM/yyyy, HH:mm")
                }

                // Rows start enabled; setEditable can later turn them off.
                summaryField.setEnabled(true)
                items.add(summaryField)
            }

            if (ticketField.type == FieldType.boolean) {
                val booleanTicketField = TableSwitchItem(this)
                booleanTicketField.payload = ticketField
                booleanTicketField.title = fieldDefinition.caption

                val booleanMetaData = ticketField.metaData as? Boolean
                if (booleanMetaData != null) {
                    booleanTicketField.isChecked = booleanMetaData
                }
                items.add(booleanTicketField)
            }

            if (ticketField.type == FieldType.multiselectString) {
                // Only these two value strings get a row; any other multiselectString field is
                // left out of the form. A second field with the same value overwrites the shared
                // row's payload and adds the same row object again.
                if (ticketField.value == "MultiselectString") {
                    multiSelectTicketField.payload = ticketField
                    multiSelectTicketField.label = fieldDefinition.caption
                    val metaData = ticketField.metaData as? String
                    if (metaData != null) {
                        multiSelectTicketField.value = metaData
                    }
                    multiSelectTicketField.disclosureVisible = true
                    multiSelectTicketField.clickable = true

                    items.add(multiSelectTicketField)
                }
                if (ticketField.value == "MultiselectStringReq") {
                    multiSelectRegTicketField.payload = ticketField
                    multiSelectRegTicketField.label = fieldDefinition.caption
                    val metaData = ticketField.metaData as? String
                    if (metaData != null) {
                        multiSelectRegTicketField.value = metaData
                    }
                    multiSelectRegTicketField.disclosureVisible = true
                    multiSelectRegTicketField.clickable = true

                    items.add(multiSelectRegTicketField)
                }
            }
        }
        return items
    }

    /**
     * One value per field. Date, time and dateTime fields give their server string parsed to a
     * Date; any other metaData (a picked Date, or null) is taken as it is.
     */
    fun extractValues(ticketFieldsList: List<TicketField>): List<Any?> {
        val values = mutableListOf<Any?>()
        for (ticketField in ticketFieldsList) {
            if (ticketField.type == FieldType.date || ticketField.type == FieldType.time || ticketField.type == FieldType.dateTime) {
                val fromMetaData = ticketField.metaData as? String
                // Parsing here lets valuesChanged, which uses equals, match a stored server string
                // against a Date for the same moment instead of always seeing a change.
                values.add(if (fromMetaData != null) DateUtils2.parseServerDate(fromMetaData) else ticketField.metaData)
            } else {
                values.add(ticketField.metaData)
            }

        }
        return values
    }


    //**********************************
    // EXTERNAL
    //**********************************

    fun currentValues(): List<Any?> {
        // Reads the rows back through buildTicketFields, so it reflects the built rows plus the
        // user's edits; before buildViewModels it returns an empty list.
        return extractValues(buildTicketFields(items))
    }

    /**
     * Matches on TicketField.value and only among edit-text rows, returning the first match; date,
     * switch and multiselect fields always give null.
     */
    fun findViewModel(ticketField: TicketField): ListItemModel? {
        var targetModel: ListItemModel? = null

        for (viewModel in items) {
            val ticket = viewModel.payload as? TicketField
            val model = viewModel as? EditTextItem

            if (ticket != null && model != null && ticket.value == ticketField.value) {
                targetModel = model
                break
            }
        }
        return targetModel
    }

    /**
     * Switches, date rows and edit rows are enabled or disabled, while multiselect rows lose or
     * regain their disclosure arrow and tap handling.
     */
    fun setEditable(editable: Boolean) {
        for(item in items) {
            (item as? TableSwitchItem)?.enabled = editable
            (item as? SummaryFieldItem)?.setEnabled(editable)
            (item as? EditTextItem)?.setEnabled(editable)
            (item as? DetailsItem)?.let {
                it.disclosureVisible = editable
                it.clickable = editable
            }
        }
    }

    /**
     * The parameter shadows the property of the same name, so this@TicketFieldsPresenter selects
     * the row. bind() redraws the row with the new value; any other type changes nothing.
     */
    fun applyMultiselectSelection(multiSelectTicketField: TextHolder, multiSelectStringType: MultiSelectStringType) {
        if (multiSelectStringType == MultiSelectStringType.multiSelectString) {
            this@TicketFieldsPresenter.multiSelectTicketField.value = multiSelectTicketField.value
            this@TicketFieldsPresenter.multiSelectTicketField.bind()
        }
        if (multiSelectStringType == MultiSelectStringType.multiSelectStringReg) {
            this@TicketFieldsPresenter.multiSelectRegTicketField.value = multiSelectTicketField.value
            this@TicketFieldsPresenter.multiSelectRegTicketField.bind()
        }
    }

    // Returns the first field whose numeric value lies outside the min/max range of its definition.
    fun findInvalidField(ticketFieldsList: List<TicketField>): TicketField? {
        for (ticketField in ticketFieldsList) {
            var invalidField: TicketField? = null
            val fieldDefinition = GsonBuilderProvider().create().fromJson(ticketField.name, FieldDefinition::class.java)
            val maxValue = fieldDefinition?.maxValueAsString
            val minValue = fieldDefinition?.minValueAsString
            // Fields are checked only when both bounds are present. Long metaData is compared with
            // the bounds as Longs, so a bound like "1.5" makes toLong throw NumberFormatException;
            // Double metaData is compared as Doubles. Example: min "0", max "10" and metaData 12L
            // return this field, while String or Boolean metaData is never reported.
            if (maxValue != null && minValue != null) {
                val valueLong = ticketField.metaData as? Long
                if (valueLong != null && (valueLong > maxValue.toLong() || valueLong < minValue.toLong())) {
                    invalidField = ticketField
                }
                val valueDouble = ticketField.metaData as? Double
                if (valueDouble != null && (valueDouble > maxValue.toDouble() || valueDouble < minValue.toDouble())) {
                    invalidField = ticketField
                }
            }
            if (invalidField != null) return invalidField
        }
        return null
    }
}
