package tripsjournal

import app.fleet.users.UserListViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The period's users come from the server, those with a vehicle first; the search narrows them;
 * tapping one asks to open that user's trips for the same period.
 */
@RunWith(RobolectricTestRunner::class)
class JournalUsersTest {
    private val server = JournalBackend.start()

    @After
    fun stop() {
        stopKoin()
        server.stop()
    }

    @Test
    fun usersAreListedSearchedAndOpened() {
        val viewModel = GlobalContext.get().get<UserListViewModel>()
        viewModel.reloadOverviews()
        JournalBackend.await { viewModel.overviewsLiveData.value != null }
        assertEquals(listOf("Dana Driver", "Sam Mechanic"), viewModel.overviewsLiveData.value!!.map { it.name })
        assertTrue(server.requests().any { it.contains("User.asmx/GetUsersOverviews") })

        viewModel.searchOverviews("abc1")
        assertEquals(listOf("Dana Driver"), viewModel.overviewsLiveData.value!!.map { it.name })

        viewModel.openUser(viewModel.overviewsLiveData.value!![0])
        val request = viewModel.openUserEvent.value!!
        assertEquals(501 to "Dana Driver", request.userId to request.userName)
    }
}
