/*
 * Shows one machine's refuelings as a list, driven by a view model whose LiveData streams set the
 * list, loading spinner, empty message, navigation and errors. onViewCreated sets up the toolbar
 * and RecyclerView, then binds observers, then passes the machine read from the activity intent to
 * the view model. Reloads happen from onResume and setUserVisibleHint, and only while the fragment
 * is visible to the user. Row taps and the toolbar add button go to the view model, which answers
 * through navigation to open the details screen. Views are looked up through a per-id cache that
 * onDestroyView empties.
 */
package com.tortevio.unified.mvvm.mycarmodule.refuelinghistory

import android.content.Intent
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
import i18n.getStringFromI18n
import app.refueling2.RefuelingDetailsInputDataContainer
import app.refueling2.RefuelingDetailsNavigator
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import model.RefuelingRecord
import app.machines3.FilterState
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import refueling2.RefuelingClickListener
import refueling2.RefuelingHistoryAdapter
import refueling2.RefuelingHistoryNavigation
import refueling2.RefuelingHistoryViewModel

class RefuelingHistoryFragment : BaseFragment(), RefuelingClickListener {

    /**
     * Set to true when loadIfVisible reloads and to false when it skips for a hidden fragment.
     */
    private var dataLoaded: Boolean = false

    val errorHandler: ErrorHandler by inject()

    val viewModel by viewModel<RefuelingHistoryViewModel>()

    /**
     * Assigned in setupRecyclerView, which onViewCreated runs before bindViewModel, so list
     * updates find it set.
     */
    lateinit var refuelingHistoryAdapter: RefuelingHistoryAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.refueling_history_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lookup reads the fragment's view, which is first non-null here, after onCreateView
        // has returned it.
        setupToolbar(findCachedViewById(ViewIds.toolbar) as Toolbar)
        setActionBarTitle(
            getStringFromI18n("refueling_history_title")
        )
        enableHomeButton()

        // Without this, onCreateOptionsMenu is not called and the add button never appears.
        setHasOptionsMenu(true)


        // Only sets the text. The empty observer controls whether it is shown.
        showEmptyMessage()
        setupRecyclerView()

        // Observers are tied to viewLifecycleOwner, so they stop at onDestroyView and are added
        // fresh for each new view.
        bindViewModel()
        val machine = RefuelingHistoryNavigation.getMachineFromIntent(activity?.intent)
        viewModel.setMachine(machine)
    }



    private fun bindViewModel() {
        viewModel.containers.observe(viewLifecycleOwner) { onListChanged(it) }
        viewModel.navigation.observe(viewLifecycleOwner) { onNavigationChanged(it) }
        viewModel.loading.observe(viewLifecycleOwner) { onLoadingChanged(it) }
        viewModel.empty.observe(viewLifecycleOwner) { onNoRefuelingChanged(it) }
        viewModel.error.observe(viewLifecycleOwner) { onErrorChanged(it) }
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the adapter gets the new list
     * and every row is redrawn.
     */
    private fun onListChanged(refuelings: List<FilterState>?) {
        if (refuelings != null) {
            refuelingHistoryAdapter.setRefuelings(refuelings)
            refuelingHistoryAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A null value means there is nothing to open. Otherwise the details screen starts with the
     * record, machine and action type from the container.
     */
    private fun onNavigationChanged(refuelingDetailsData: RefuelingDetailsInputDataContainer?) {
        if (refuelingDetailsData != null) {
            RefuelingDetailsNavigator.startRefuelingDetails(
                requireContext(),
                this,
                refuelingDetailsData.refueling,
                refuelingDetailsData.machine,
                refuelingDetailsData.refuelingDetailsActionType
            )
        }
    }

    /**
     * Both null and false count as not loading. For example, null calls showList, just as false
     * does.
     */
    private fun onLoadingChanged(loading: Boolean?) {
        if (loading != null && loading) {
            showLoading()
        } else {
            showList()
        }
    }

    /**
     * Only toggles the empty message. The list and spinner are handled by the loading callbacks.
     */
    private fun onNoRefuelingChanged(noRefueling: Boolean) {
        if (noRefueling) {
            (findCachedViewById(ViewIds.noRefuelingText) as TextView).visibility = View.VISIBLE
        } else {
            (findCachedViewById(ViewIds.noRefuelingText) as TextView).visibility = View.GONE
        }
    }

    /**
     * Skipped while the fragment has no activity. Otherwise the error, even a null one, goes to
     * errorHandler.
     */
    private fun onErrorChanged(error: Throwable?) {
        activity?.let{
            errorHandler.handleError(it, error, null)
        }
    }

    /**
     * The spinner turns INVISIBLE and keeps its layout space. The empty message is left as the
     * empty observer set it.
     */
    private fun showList() {
        (findCachedViewById(ViewIds.refuelingList) as RecyclerView).visibility = View.VISIBLE
        (findCachedViewById(ViewIds.loadingProgress) as ProgressBar).visibility = View.INVISIBLE
    }

    private fun showEmptyMessage() {
        (findCachedViewById(ViewIds.noRefuelingText) as TextView).text = getStringFromI18n("refueling_history_no_refueling")
    }

    private fun setupRecyclerView() {
        activity?.let {
            refuelingHistoryAdapter = RefuelingHistoryAdapter(it, this)
            (findCachedViewById(ViewIds.refuelingList) as RecyclerView).layoutManager = LinearLayoutManager(it)
            (findCachedViewById(ViewIds.refuelingList) as RecyclerView).adapter = refuelingHistoryAdapter
        }
    }

    /**
     * Hides the list and the empty message while the spinner runs. showList restores only the
     * list.
     */
    private fun showLoading() {
        (findCachedViewById(ViewIds.refuelingList) as RecyclerView).visibility = View.INVISIBLE
        (findCachedViewById(ViewIds.loadingProgress) as ProgressBar).visibility = View.VISIBLE
        (findCachedViewById(ViewIds.noRefuelingText) as TextView).visibility = View.INVISIBLE
    }

    /**
     * Clearing first stops the add item from being added twice when the menu is built again.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.toolbar_items_add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for every item, even unhandled ones, so the selection always counts as consumed
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when ( item.itemId ) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.toolbar_button_add -> viewModel.startAddRefueling()
        }
        return true
    }

    /**
     * Reloads only when the fragment is both visible and resumed. A hint change before resume is
     * picked up later by onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisible && isResumed) {
            loadIfVisible()
        }
    }

    override fun onResume() {
        super.onResume()
        loadIfVisible()
    }

    // Do not refresh something when user doesn't see fragment
    fun loadIfVisible() {
        // When hidden, the reload is skipped and the fragment is marked as not loaded.
        if (!userVisibleHint) {
            dataLoaded = false
            return
        }
        dataLoaded = true

        viewModel.reload()
    }

    /**
     * Only tells the view model. The details screen opens later through the navigation observer.
     */
    override fun onRefuelingClick(refueling: RefuelingRecord) {
        viewModel.startEditRefueling(refueling)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Before the view exists, or after it is destroyed, view is null and the result is null. Null
     * results are never cached.
     */
    fun findCachedViewById(resId: Int): View? {
        var cachedView = viewCache[resId]
        if (cachedView == null) {
            cachedView = view?.findViewById(resId)
            if (cachedView != null) {
                viewCache[resId] = cachedView
            }
        }
        return cachedView
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Emptying the cache after the view is destroyed keeps a recreated view from getting views of
     * the old layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
