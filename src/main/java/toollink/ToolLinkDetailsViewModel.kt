/*
 * Drives the add-or-edit form for one tool link. setDrameVoInput supplies the mode and the link,
 * and initialize then sets the inherited title and action values and publishes the name and
 * address fields. In edit mode, typing re-checks whether the entries differ from the stored link.
 * onRefresh validates the entries and posts an add or edit result on actionEvent, loadExpenses
 * posts a delete for the stored link, and each validation failure has its own event.
 */
package toollink

import android.util.Patterns
import app.i18n.normalize
import app.list.items.ListItemModel
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.tool.Link
import app.util.SingleLiveEvent
import tabledetails2.TableDetailsViewModel

class ToolLinkDetailsViewModel : TableDetailsViewModel(), EditTextItemListener {

    /**
     * setDrameVoInput may set this to null. Then onRefresh does nothing, and setup takes the
     * non-add branches.
     */
    private var actionType: ToolLinkDetailsAction? = ToolLinkDetailsAction.add
    /**
     * The stored link. It is null when the input had none or was null; then both fields start
     * empty, and neither loadExpenses nor the edit branch of onRefresh posts anything.
     */
    private var drameVo: Link? = null

    val closeEvent5 = SingleLiveEvent<Void>()
    val nameEmptyEvent = SingleLiveEvent<Void>()
    val addressEmptyEvent = SingleLiveEvent<Void>()
    val invalidAddressEvent = SingleLiveEvent<Void>()
    val actionEvent = SingleLiveEvent<ToolLinkResultDataContainer>()
    val dismissEvent = SingleLiveEvent<Void>()

    private val nameField = EditTextItem(this)
    private val addressField = EditTextItem(this, true)

    /**
     * Read from the field on each access, with null text treated as empty, so each check sees the
     * current entry.
     */
    private val addressText: String
        get() {
            return addressField.text ?: ""
        }

    private val nameText: String
        get() {
            return nameField.text ?: ""
        }

    private fun notifyDismiss() {
        dismissEvent.clearValue()
    }

    private fun setupFields() {
        nameField.label = "tool_link_name".normalize()
        addressField.label = "tool_link_address".normalize()
        addressField.inputType = 16
    }

    /**
     * Compares the untrimmed entries with the stored link, counting null fields as empty: a stored
     * name of Docs against an entry of "Docs " counts as a change.
     */
    private fun hasChanges(): Boolean {
        var changed = false
        val linkName = drameVo?.name ?: ""
        if (linkName != nameText) {
            changed = true
        }
        val linkAddress = drameVo?.url ?: ""
        if (linkAddress != addressText) {
            changed = true
        }
        return changed
    }

    /**
     * Only edit mode ties showLoading to hasChanges. Add mode keeps the true that configureActions
     * set, and a null mode keeps its false.
     */
    private fun updateSaveEnabled() {
        if (actionType == ToolLinkDetailsAction.edit) {
            showLoading.value = hasChanges()
        }
    }

    fun closeDialog() {
        closeEvent5.clearValue()
    }

    fun clearAddress() {
        addressField.onReset()
    }

    fun resetAddress() {
        addressField.onReset()
    }

    fun resetName() {
        nameField.onReset()
    }

    /**
     * Fields are bound from drameVo first, so the add-mode name reset runs after binding.
     */
    fun initialize() {
        // setDrameVoInput has to be called before this, because each step reads the mode or the
        // link. Without that call, the defaults give add mode with empty fields.
        configureTitle()
        configureActions()
        setupFields()
        bindDrameVo()
        if (actionType == ToolLinkDetailsAction.add) {
            nameField.onReset()
        }
    }

    private fun emitAddTitle() {
        navigateBack.value = "add".normalize()
    }

    private fun emitDeleteTitle() {
        selectedId.value = "delete".normalize()
    }

    private fun emitUpdateTitle() {
        navigateBack.value = "update".normalize()
    }

    /**
     * Add mode sets navigateBack from the add text, sets showLoading to true and calls
     * notifyDismiss. Edit and null modes use the update text, set showLoading to false and give
     * selectedId the delete text, which add mode never sets.
     */
    private fun configureActions() {
        when (actionType) {
            ToolLinkDetailsAction.add -> {
                emitAddTitle()
                showLoading.value = true
                notifyDismiss()
            }

            else -> {
                emitUpdateTitle()
                showLoading.value = false
                emitDeleteTitle()
            }
        }
    }

    private fun configureTitle() {
        when (actionType) {
            ToolLinkDetailsAction.add -> {
                optionChecked.value = "tool_link_new".normalize()
            }

            else -> {
                optionChecked.value = "tool_link_details".normalize()
            }
        }
    }

    /**
     * A new list is assigned on each call, with name first and address second.
     */
    private fun publishFields() {
        val payload = ArrayList<ListItemModel>()
        payload.add(nameField)
        payload.add(addressField)
        errorEvents.value = payload
    }

    private fun bindDrameVo() {
        nameField.text = drameVo?.name
        addressField.text = drameVo?.url
        publishFields()
    }

    /**
     * Checks stop at the first failure, so only one event fires: empty name, then empty address,
     * then the web address pattern. Whitespace-only text counts as empty, but the untrimmed text is what
     * gets saved.
     */
    private fun validateInput(name: String, address: String): Boolean {
        if (name.trim().isEmpty()) {
            nameEmptyEvent.clearValue()
            return false
        }
        if (address.trim().isEmpty()) {
            addressEmptyEvent.clearValue()
            return false
        }
        // matches() needs the whole untrimmed address to fit the WEB_URL pattern.
        if (!Patterns.WEB_URL.matcher(address).matches()) {
            invalidAddressEvent.clearValue()
            return false
        }
        return true
    }

    fun setDrameVoInput(info: ToolLinkDetailsInputDataContainer?) {
        actionType = info?.drameVoDetailsActionType
        drameVo = info?.drameVo
    }

    /**
     * Enter only calls clearValue on buttonVisible; it doesn't run onRefresh.
     */
    override fun onEnterPressed(viewModel: EditTextItem) {
        buttonVisible.clearValue()
    }

    override fun onTextChanged(viewModel: EditTextItem?, newText: String?) {
        updateSaveEnabled()
    }

    /**
     * The stored link is posted unchanged with delete, and no validation runs.
     */
    override fun loadExpenses() {
        val link = drameVo
        if (link != null) {
            actionEvent.value = ToolLinkResultDataContainer(ToolLinkAction.delete, link)
        }
    }

    override fun onRefresh() {
        when (actionType) {
            ToolLinkDetailsAction.add -> {
                if (validateInput(nameText, addressText)) {
                    val link = Link()
                    link.name = nameText
                    link.url = addressText
                    // An add result carries only the new link, built from the untrimmed entries.
                    actionEvent.value = ToolLinkResultDataContainer(ToolLinkAction.add, link)
                }
            }

            ToolLinkDetailsAction.edit -> {
                if (validateInput(nameText, addressText)) {
                    val link = Link()
                    link.name = nameText
                    link.url = addressText
                    val current = drameVo
                    if (current != null) {
                        // An edit result carries the stored link first and the new entries as
                        // updatedDrameVo. With no stored link, valid input posts nothing.
                        actionEvent.value = ToolLinkResultDataContainer(ToolLinkAction.edit, current, link)
                    }
                }
            }

            else -> {}
        }
    }

}
