/*
 * Shows the locations list in a RecyclerView driven by a LocationsViewModel scoped to the hosting
 * activity. Once the view is created, the adapter is built and two LiveData streams are observed:
 * one supplies the list contents, which are applied only while the fragment counts as visible to
 * the user, and the other switches between a progress bar and the list. Visibility is rechecked on
 * resume and on user-visible-hint changes, and becoming visible asks the view model to reapply its
 * filters. Views are looked up through a per-view cache that is cleared in onDestroyView.
 */
package com.tortevio.unified.mvvm.other.locations.locationslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.geofence.model.Geofence
import app.location2.LocationAdapter
import app.location2.LocationClickListener
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import locations.LocationsListDataContainer
import locations.LocationsViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LocationsListFragment : BaseFragment(), LocationClickListener {
    // Scoped to the hosting activity
    private val viewModel by sharedViewModel<LocationsViewModel>()

    /**
     * Gate for list updates; only checkFragmentVisibility sets it, so it stays false until the
     * first resume.
     */
    private var visibleToUser = false
    lateinit var locationsListAdapter: LocationAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.locations_list_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        checkFragmentVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        bindObservers()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the fragment is resumed, onResume runs the check itself, so only hint changes on
        // a live, resumed fragment are handled here.
        if (isVisible && isResumed)
            checkFragmentVisibility()
    }

    private fun bindObservers() {
        viewModel.locationsListLiveDataPublic.observe(this) {
            handleListState(it)
        }
        viewModel.loadingLiveDataPublic.observe(this) {
            handleLoadingState(it)
        }
    }

    private fun handleListState(data: LocationsListDataContainer?) {
        // List data that arrives while the fragment is not visible to the user is dropped, not
        // queued.
        if (data != null && visibleToUser) {
            locationsListAdapter.setLocations(data.locationsList)
            locationsListAdapter.notifyDataSetChanged()
            if (data.shouldScrollToTop) ((getCachedView(ViewIds.locationsListRecyclerView) as RecyclerView).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                0, 0)
        }
    }

    private fun handleLoadingState(state: Boolean?) {
        // A null state counts as not loading, so the list is shown.
        if (state == true)
            showLoading()
        else
            showList()
    }

    private fun showLoading() {
        (getCachedView(ViewIds.locationsListRecyclerView) as RecyclerView).visibility = View.INVISIBLE
        (getCachedView(ViewIds.locationsListProgressBar) as ProgressBar).visibility = View.VISIBLE
    }

    private fun showList() {
        (getCachedView(ViewIds.locationsListRecyclerView) as RecyclerView).visibility = View.VISIBLE
        (getCachedView(ViewIds.locationsListProgressBar) as ProgressBar).visibility = View.GONE
    }

    private fun setupRecyclerView() {
        activity?.let {
            // The adapter is created only when an activity is attached; otherwise
            // locationsListAdapter stays uninitialized.
            locationsListAdapter = LocationAdapter(it, this)
            (getCachedView(ViewIds.locationsListRecyclerView) as RecyclerView).apply {
                layoutManager = LinearLayoutManager(it)
                adapter = locationsListAdapter
            }
        }
    }

    fun checkFragmentVisibility() {
        if (!userVisibleHint) {
            visibleToUser = false
        } else {
            visibleToUser = true
            // Runs on the main dispatcher after a 50 ms delay, in GlobalScope rather than a scope
            // tied to the fragment.
            GlobalScope.launch(Dispatchers.Main) {
                delay(50)
                viewModel.reapplyFilters()
            }
        }
    }

    override fun onLocationClick(location: Geofence) {
        viewModel.openLocation(location)
    }

    @JvmField
    var cachedViews = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        cachedViews.clear()
    }

    fun getCachedView(resId: Int): View? {
        // On a miss, this falls back to findViewById on the current view and caches only non-null
        // results, so before onViewCreated or after onDestroyView it returns null.
        return cachedViews[resId] ?: run {
            this.view?.findViewById<View>(resId)?.also {
                cachedViews[resId] = it
            }
        }
    }
}
