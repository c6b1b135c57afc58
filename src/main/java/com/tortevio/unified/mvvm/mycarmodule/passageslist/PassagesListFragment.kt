/*
 * Shows a list of passages in a RecyclerView that is fed by a PassageViewModel: its LiveData
 * streams fill the adapter, switch between a spinner and the list, set an info text and open a
 * details screen for edit and add events. Once the view exists, the toolbar and recycler are built
 * first and the observers attached next, because every observer writes to the adapter. Only then
 * does the view model get its input from the fragment arguments and reload. Each non-null list is
 * also passed to a shared trip-details view model, and the unlocked stream decides whether rows
 * can be selected and whether the add button appears.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.mycarmodule.passageslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.errorhandling.ErrorHandler
import app.fleet2.TaxPassage
import app.i18n.normalize
import app.passages.PassageActionListener
import app.passages.PassageViewModel
import app.passages.PassagesAdapter
import app.tripdetails.PassageRouter
import app.tripdetails.TripDetailsViewModel2 as TripDetailsViewModel
import app.trips2.TripsViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.unified.view.uicontrols.InterceptScrollingRecyclerView
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class PassagesListFragment : BaseFragment(), PassageActionListener {

    /**
     * Resolved from the Koin scope on first use, which is the first error event, with synchronized
     * initialisation.
     */
    val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<ErrorHandler>()
    }

    /**
     * Scoped to this fragment, while the two shared view models below come from the activity, so
     * other fragments see the same instances.
     */
    val passagesViewModel by viewModel<PassageViewModel>()
    val listViewModel by sharedViewModel<TripDetailsViewModel>()
    val navigationViewModel by sharedViewModel<TripsViewModel>()

    /**
     * Assigned only in setupRecycler, and only when an activity is attached; any observer that
     * fires before that throws UninitializedPropertyAccessException.
     */
    lateinit var passagesListAdapter: PassagesAdapter
    /**
     * Copy of the last unlocked value, read by onCreateOptionsMenu to choose between inflating and
     * clearing the menu.
     */
    private var editable = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.toolbar))
        setActionBarTitle("details".normalize())
        enableHomeButton()
        setHasOptionsMenu(true)
        setupRecycler()

        observeViewModel()

        // Must come after observeViewModel so that the emissions triggered by this input and the
        // reload reach observers that are already registered.
        passagesViewModel.onUserInfoLoaded(PassageRouter.getPassagesListInput(arguments))
        passagesViewModel.reload()
    }

    private fun observeViewModel() {
        passagesViewModel.passages.observe(viewLifecycleOwner) { list ->
            if (list != null) {
                passagesListAdapter.passages = list
                passagesListAdapter.notifyDataSetChanged()
                listViewModel.onPassagesChanged(list)
            }
        }

        passagesViewModel.updateEvent.observe(viewLifecycleOwner) {
            passagesListAdapter.notifyDataSetChanged()
        }

        passagesViewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading == true) {
                showLoading()
            } else {
                showList()
            }
        }

        passagesViewModel.userInfo.observe(viewLifecycleOwner) { trip ->
            passagesListAdapter.sortOrder = trip.tripType
            passagesListAdapter.notifyDataSetChanged()
        }

        passagesViewModel.unlocked.observe(viewLifecycleOwner) { isEditable ->
            passagesListAdapter.selectionEnabled = isEditable
            passagesListAdapter.notifyDataSetChanged()
            editable = isEditable
            // Makes the system call onCreateOptionsMenu again so the add button follows the new
            // editable value.
            activity?.invalidateOptionsMenu()
        }

        passagesViewModel.infoMessage.observe(viewLifecycleOwner) { infoText ->
            setInfoText(infoText)
        }

        passagesViewModel.errorEvent.observe(viewLifecycleOwner) { error ->
            activity?.let {
                errorHandler.handleError(it, error, null)
            }
        }
        passagesViewModel.editEvent.observe(viewLifecycleOwner) { passage ->
            if (passage != null) {
                PassageRouter.openPassageDetails(this, passage)
            }
        }
        // Adding and editing lead to the same details screen; only the passage passed differs.
        passagesViewModel.addEvent.observe(viewLifecycleOwner) { passage ->
            if (passage != null) {
                PassageRouter.openPassageDetails(this, passage)
            }
        }
        // A refresh from the shared trips view model reloads this list and then leaves the screen.
        navigationViewModel.refreshEvent.observe(viewLifecycleOwner) {
            passagesViewModel.refresh()
            PassageRouter.goBack(activity)
        }
    }

    private fun showList() {
        requireView().findViewById<ProgressBar>(ViewIds.passagesProgressBar).visibility = View.GONE
        requireView().findViewById<InterceptScrollingRecyclerView>(ViewIds.passagesRecyclerView).visibility = View.VISIBLE
    }

    private fun setupRecycler() {
        activity?.let {
            passagesListAdapter = PassagesAdapter(it, this)
            requireView().findViewById<InterceptScrollingRecyclerView>(ViewIds.passagesRecyclerView).layoutManager = LinearLayoutManager(it)
            requireView().findViewById<InterceptScrollingRecyclerView>(ViewIds.passagesRecyclerView).adapter = passagesListAdapter
            requireView().findViewById<InterceptScrollingRecyclerView>(ViewIds.passagesRecyclerView)
                    .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                        }
                    })
        }
    }

    private fun showLoading() {
        // INVISIBLE keeps the list's layout space while loading, whereas showList removes the
        // progress bar with GONE.
        requireView().findViewById<InterceptScrollingRecyclerView>(ViewIds.passagesRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.passagesProgressBar).visibility = View.VISIBLE
    }

    private fun setInfoText(s: String) {
        requireView().findViewById<TextView>(ViewIds.passagesInfoText).text = s
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPassageSelected(passage: TaxPassage) {
        // A selection requests an edit, while a plain click toggles the passage.
        passagesViewModel.requestEditPassage(passage)
    }

    override fun onPassageClicked(passage: TaxPassage) {
        passagesViewModel.togglePassage(passage)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (editable) {
            inflater.inflate(R.menu.toolbar_items_add, menu)
        } else {
            // When not editable, the menu is cleared, which also removes items added by any
            // earlier inflation.
            menu.clear()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }

            R.id.toolbar_button_add -> {
                passagesViewModel.requestAddPassage()
            }
        }
        // Reports every item as handled, even ids that no branch matches.
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.passages_list_fragment, container, false)
    }
}
