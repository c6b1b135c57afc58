/*
 * Drives ToolLinkDetailsViewModel in add mode with no link, editing the two items it publishes on
 * errorEvents and calling onRefresh after each edit. Each refusal fires one of three events,
 * recorded in order, and actionEvent stays null until both fields pass.
 */
package mytools

import app.tableedit.EditTextItem
import toollink.ToolLinkAction
import toollink.ToolLinkDetailsAction
import toollink.ToolLinkDetailsInputDataContainer
import toollink.ToolLinkDetailsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A new link is refused with an empty name, an empty or an invalid address, and sent once both are valid. */
@RunWith(RobolectricTestRunner::class)
class LinkDetailsTest {
    @Test
    fun linkIsCheckedBeforeItIsAdded() {
        val vm = ToolLinkDetailsViewModel()
        vm.setDrameVoInput(ToolLinkDetailsInputDataContainer(ToolLinkDetailsAction.add, null))
        vm.initialize()
        // The published items are destructured as name, then address; their text is written
        // directly.
        val (name, address) = vm.errorEvents.value!!.map { it as EditTextItem }
        val errors = mutableListOf<String>()
        vm.nameEmptyEvent.observeForever { errors += "name" }
        vm.addressEmptyEvent.observeForever { errors += "address" }
        vm.invalidAddressEvent.observeForever { errors += "invalid" }
        // The recorded list proves a blank name fires only the name event at this step, even
        // though the address is still empty.
        name.text = " "; vm.onRefresh()
        name.text = "Manual"; vm.onRefresh()
        address.text = "not an address"; vm.onRefresh()
        assertEquals(listOf("name", "address", "invalid"), errors)
        assertNull(vm.actionEvent.value)
        address.text = "https://example.test/docs"; vm.onRefresh()
        val result = vm.actionEvent.value!!
        assertEquals(ToolLinkAction.add, result.drameVoActionType)
        // The action carries the entered name and address unchanged.
        assertEquals("Manual" to "https://example.test/docs", result.drameVo.name to result.drameVo.url)
    }
}
