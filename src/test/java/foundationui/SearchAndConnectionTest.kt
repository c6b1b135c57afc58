/*
 * Robolectric tests drive SearchViewController and ConnectionMonitor against real widgets and a
 * shadowed ConnectivityManager. The first test checks that a query set on the SearchView reaches
 * the registered listener, that a match count shows the label, and that hide() sends an empty
 * query and hides the view. The second subscribes to observe(), feeds network events through the
 * registered callback, and checks the states in order and unregistration on dispose.
 */
package foundationui

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import connection.ConnectionMonitor
import connection.ConnectionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import search.SearchViewController

@RunWith(RobolectricTestRunner::class)
class SearchAndConnectionTest {

    /**
     * The AppCompat theme is set on the activity that later builds the AppCompat SearchView.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
    }

    @Test
    fun typedQueriesReachTheListenerAndMatchesAreCounted() {
        val searchView = SearchView(activity)
        val matches = TextView(activity)
        val queries = mutableListOf<String>()
        val controller = SearchViewController(activity, searchView, matches)
        controller.setQueryListener(object : SearchViewController.SearchQueryListener {
            override fun onQueryChanged(query: String): Boolean { queries += query; return true }
        })
        // Until a count is set, the matches label stays hidden.
        assertEquals(View.GONE, matches.visibility)

        searchView.setQuery("ab", false)
        controller.setMatchesCount(3)
        assertEquals(listOf("ab"), queries)
        assertEquals(View.VISIBLE, matches.visibility)
        assertEquals("3 matches", matches.text.toString())

        controller.hide()
        assertEquals(listOf("ab", ""), queries)
        assertEquals(View.GONE, searchView.visibility)
    }

    @Test
    fun connectionEventsFollowTheNetwork() {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val states = mutableListOf<ConnectionState>()
        val subscription = ConnectionMonitor(activity).observe().subscribe { states += it.state }
        // Subscribing emits one state at once, before any network callback runs.
        assertEquals(listOf(ConnectionState.OPEN), states)

        val callbacks = shadowOf(manager).networkCallbacks
        // Exactly one callback is registered, so each forEach below delivers exactly one event.
        assertEquals(1, callbacks.size)
        callbacks.forEach { it.onLost(manager.activeNetwork!!) }
        callbacks.forEach { it.onAvailable(manager.activeNetwork!!) }
        assertEquals(listOf(ConnectionState.OPEN, ConnectionState.CLOSED, ConnectionState.OPEN), states)

        subscription.dispose()
        // Disposing the subscription leaves the manager with no registered callbacks.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }
}
