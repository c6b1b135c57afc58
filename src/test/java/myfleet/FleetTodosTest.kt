package myfleet

import app.quaratix.QuaraTixViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.server.FleetServer

/**
 * F1: the to-dos are listed from the server; resolving the unclear driving journal opens the provider
 * choice (F7) for its machine, and on return the to-do is resolved on the server and marked done.
 */
@RunWith(RobolectricTestRunner::class)
class FleetTodosTest {
    private val server: FleetServer = FleetStandIn.start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun todosAreListedAndTheJournalTodoIsResolved() {
        val viewModel = QuaraTixViewModel()
        viewModel.onStart()
        val todos = FleetStandIn.waitFor { viewModel.todosList.value?.takeIf { it.isNotEmpty() } }!!
        assertEquals(listOf("No driving journal provider", "Incorrect refueling"), todos.map { it.title })

        val journal = todos[0]
        viewModel.onResolveSpecial(journal)
        assertEquals(1, viewModel.unclearJournalEvents.value!!.machineId)

        viewModel.onPendingDone()
        FleetStandIn.waitFor { journal.takeIf { it.pending } }
        assertTrue(journal.pending)
        assertTrue(server.requests().any { it.contains("ResolveToDo ") && it.contains("\"toDoType\":10") && it.contains("\"machineId\":1") })
    }
}
