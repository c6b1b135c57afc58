/*
 * Runs ToolUsersListViewModel against an InstallationServer whose ToolUser records hold two users,
 * Zoe first. It waits on userOptionsState, then checks the GetToolUsers request, the order and
 * selection of the options, and what each tap selects.
 */
package mytools

import installation.InstallationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.ToolUsersListInputDataContainer
import ui.ToolUsersListViewModel

/** The company's users come from GetToolUsers after a "not assigned" entry; the current user is marked and a tap picks one. */
@RunWith(RobolectricTestRunner::class)
class ResponsibleUsersTest {
    private val backend = InstallationServer("", """"ToolUser":[{"Id":12,"Name":"Zoe"},{"Id":11,"Name":"Adam"}]""")

    @After fun stop() = backend.stop()

    @Test
    fun usersOfTheCompanyAreOfferedAndOneIsPicked() {
        val vm = ToolUsersListViewModel()
        // The input's 10 goes out as companyId, and its 12 matches the option that comes out
        // selected.
        vm.setInput(ToolUsersListInputDataContainer(12, 10, true), true)
        vm.initialize()
        val options = backend.await(vm.userOptionsState) { it != null }!!.userOptionsList
        assertTrue(backend.sent("GetToolUsers").contains("\"companyId\":10"))
        // The -1 entry comes first. The users follow as 11 then 12, although the records list 12
        // first.
        assertEquals(listOf(-1, 11, 12), options.map { it.position })
        assertEquals(listOf(false, false, true), options.map { it.isSelected })
        vm.onOptionClick(options[1])
        assertEquals("Adam", vm.selectedUser.value!!.name)
        // Tapping the -1 entry clears the selected user.
        vm.onOptionClick(options[0])
        assertNull(vm.selectedUser.value)
    }
}
