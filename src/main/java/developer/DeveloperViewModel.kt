/*
 * Builds a developer menu of up to three clickable rows and turns taps on them into one-shot
 * events. loadDeveloperState sets the screen values, gives the three AdvancedTextItem rows their
 * localized titles and then publishes the list through errorEvents. Each row is created with this
 * view model as its listener, so onItemClick is called back with the tapped row, matches it by
 * reference and fires the matching event or sends the stored push token as a message.
 */
package developer

import app.i18n.normalize
import app.push.token.SettingsStorage
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import app.util.SingleLiveEvent
import org.koin.core.component.inject
import tabledetails2.TableDetailsViewModel

class DeveloperViewModel : TableDetailsViewModel, ItemClickListener {
    val service by inject<SettingsStorage>()

    val messageEvent = SingleLiveEvent<String>()        // message
    val backendStubsEvent = SingleLiveEvent<Void?>()    // visa stubbar
    val testTvmsEvent = SingleLiveEvent<Void?>()        // visa test/tvm
    val resetEvent = SingleLiveEvent<Void?>()           // reset

    constructor() {}

    fun triggerReset() {
        resetEvent.clearValue()
    }

    private val backendStubsToggle = AdvancedTextItem(this)
    private val testTvmsToggle = AdvancedTextItem(this)
    private val copyPushTokenToggle = AdvancedTextItem(this)

    override fun loadExpenses() {}

    override fun onRefresh() {}

    /**
     * setupToggles runs before updateToggleList so the rows already carry their titles when the
     * list is published.
     */
    fun loadDeveloperState() {
        optionChecked.value = normalize("developer")
        optionItems.value = ""
        loadData.value = true
        setupToggles()
        updateToggleList()
    }

    private fun setupToggles() {
        backendStubsToggle.titleText = normalize("developer_backend_stubs")
        backendStubsToggle.showDisclosure = true
        backendStubsToggle.clickable = true

        testTvmsToggle.titleText = normalize("developer_test_tvms")
        testTvmsToggle.showDisclosure = true
        testTvmsToggle.clickable = true

        copyPushTokenToggle.titleText = normalize("developer_copy_push_device_token")
        copyPushTokenToggle.showDisclosure = true
        copyPushTokenToggle.clickable = true
    }

    private fun updateToggleList() {
        val items = mutableListOf<AdvancedTextItem>()
        items.addAll(listOf(backendStubsToggle, testTvmsToggle))

        // lägg bara till copyPushTokenToggle om en token finns
        val token = service.getPushNotificationToken()
        // A null or empty token leaves the list at two rows; the token is read again on every
        // call, so the third row can appear after a later load.
        if (!token.isNullOrEmpty()) {
            items.add(copyPushTokenToggle)
        }
        errorEvents.value = items
    }


    /**
     * Rows are matched with === because each is its own instance, and a row that is none of the
     * three is ignored. The token is fetched again at tap time rather than cached, so the message
     * carries the value stored at that moment.
     */
    override fun onItemClick(viewModel: AdvancedTextItem) {
        if (viewModel === backendStubsToggle) {
            backendStubsEvent.clearValue()
        } else if (viewModel === testTvmsToggle) {
            testTvmsEvent.clearValue()
        } else if (viewModel === copyPushTokenToggle) {
            messageEvent.value = service.getPushNotificationToken()
        }
    }
}
