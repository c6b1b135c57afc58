package search

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.tortevio.vallevel.R

/**
 * Drives the search bar of a list screen: forwards every change of the query to the listener,
 * shows how many items match, and shows or hides the bar. The matches line is shown only while a
 * query is typed; a MotionLayout container moves to its end state then and back to its start state
 * when the query is cleared.
 */
class SearchViewController(
    private val activity: Activity?,
    private val searchView: SearchView,
    private val matchesTextView: TextView,
    private val container: ViewGroup? = null
) {

    interface SearchQueryListener {
        fun onQueryChanged(query: String): Boolean = false

        fun onQuerySubmit(query: String): Boolean = false
    }

    private var listener: SearchQueryListener? = null
    private var matchesCount: Int? = null

    val query: String
        get() = searchView.query?.toString() ?: ""

    init {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                val text = newText ?: ""
                updateMatchesVisibility(text)
                return listener?.onQueryChanged(text) ?: false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                hideKeyboard()
                return listener?.onQuerySubmit(query ?: "") ?: false
            }
        })
        updateMatchesVisibility(query)
    }

    fun setQueryListener(listener: SearchQueryListener?) {
        this.listener = listener
    }

    fun setPlaceholder(placeholder: String?) {
        searchView.queryHint = placeholder
    }

    /**
     * Sets the query text without submitting it; the listener hears of it as of a typed change.
     */
    fun setQuery(query: String) {
        if (query != this.query) {
            searchView.setQuery(query, false)
        }
    }

    fun setMatchesCount(count: Int) {
        matchesCount = count
        updateMatchesText()
    }

    /** The list screens' search flag (the search button true, cancel false) shows and hides the bar. */
    fun showLoading() {
        show()
    }

    fun hideLoading() {
        hide()
    }

    fun show() {
        searchView.visibility = View.VISIBLE
        container?.visibility = View.VISIBLE
        updateMatchesVisibility(query)
    }

    /**
     * Clears the query (the listener hears of the empty query), closes the keyboard and hides the
     * bar.
     */
    fun hide() {
        setQuery("")
        hideKeyboard()
        searchView.visibility = View.GONE
        matchesTextView.visibility = View.GONE
        container?.visibility = View.GONE
    }

    private fun updateMatchesText() {
        val context = matchesTextView.context
        matchesTextView.text = when {
            matchesCount != null -> context.resources.getQuantityString(R.plurals.search_matches_count, matchesCount!!, matchesCount!!)
            else -> ""
        }
    }

    private fun updateMatchesVisibility(query: String) {
        val active = query.isNotEmpty()
        matchesTextView.visibility = if (active) View.VISIBLE else View.GONE
        (container as? MotionLayout)?.let {
            if (active) it.transitionToEnd() else it.transitionToStart()
        }
    }

    private fun hideKeyboard() {
        searchView.clearFocus()
        val manager = (activity ?: searchView.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(searchView.windowToken, 0)
    }
}
