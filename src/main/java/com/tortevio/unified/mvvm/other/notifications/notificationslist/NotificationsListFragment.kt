/*
 * Shows the notification inbox as a sectioned list backed by a NotificationsInboxViewModel scoped
 * to the host activity. onViewCreated builds the RecyclerView and its adapter, then subscribes to
 * three streams: notification sections, a clear event that redraws the adapter, and a loading flag
 * that swaps the list for a progress bar. Section data is applied only while visibleToUser is set.
 * checkFragmentVisibility keeps that flag in step with the user-visible hint on resume and on hint
 * changes, and becoming visible also schedules a short delayed refresh.
 */
package com.tortevio.unified.mvvm.other.notifications.notificationslist

import app.notifications2.NotificationActionListener
import app.notifications2.NotificationsAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import app.notifications.inbox.NotificationsInboxViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.notifications.model.Message
import notifications.NotificationsDataContainer
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class NotificationsListFragment : BaseFragment(), NotificationActionListener {

    /**
     * Taken from the host activity's scope, so the same instance outlives this fragment's view
     * being recreated.
     */
    val viewModel: NotificationsInboxViewModel by activityViewModel()
    /**
     * Gate for applyNotifications, false until checkFragmentVisibility sees the user-visible hint
     * set.
     */
    private var visibleToUser = false
    /**
     * Set in setupRecycler, which onViewCreated calls before observeViewModel, so the observers
     * find it initialized.
     */
    lateinit var notificationsListAdapter: NotificationsAdapter

    private fun observeViewModel() {
        viewModel.notificationsState.observe(this) { notifications ->
            applyNotifications(notifications)
        }
        viewModel.clearEvent.observe(this) { refreshAdapter(it) }
        viewModel.loading.observe(this) { applyLoadingState(it) }
    }

    private fun applyNotifications(container: NotificationsDataContainer?) {
        // Updates that arrive while the fragment is hidden are dropped here, and nothing queues
        // them for later.
        if (container != null && visibleToUser) {
            notificationsListAdapter.setSections(container.notificationsContainersList)
            notificationsListAdapter.notifyDataSetChanged()
            notificationsListAdapter.closeOpenSwipes()
            // Scrolling happens only when the container asks for it. With a LinearLayoutManager,
            // position 0 at offset 0 puts the first item's top at the list's top, and other layout
            // managers are left alone.
            if (container.shouldScrollToTop) {
                (findCachedView(ViewIds.notificationsRecyclerView) as RecyclerView).layoutManager?.let { layoutManager ->
                    (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                        0,
                        0
                    )
                }
            }
        }
    }

    /**
     * The parameter carries no data. The event only triggers a full redraw from the adapter's
     * current sections.
     */
    private fun refreshAdapter(value: Void?) {
        notificationsListAdapter.notifyDataSetChanged()
    }

    private fun applyLoadingState(loading: Boolean?) {
        // A null loading value counts as not loading and shows the list.
        if (loading == true) {
            showLoading()
        } else {
            showList()
        }
    }

    private fun showList() {
        (findCachedView(ViewIds.notificationsRecyclerView) as RecyclerView).visibility = View.VISIBLE
        (findCachedView(ViewIds.notificationsProgressBar) as ProgressBar).visibility = View.GONE
    }

    private fun showLoading() {
        (findCachedView(ViewIds.notificationsRecyclerView) as RecyclerView).visibility = View.INVISIBLE
        (findCachedView(ViewIds.notificationsProgressBar) as ProgressBar).visibility = View.VISIBLE
    }

    /**
     * Builds the adapter with the activity as context and this fragment as its action listener,
     * then attaches it with a vertical LinearLayoutManager.
     */
    private fun setupRecycler() {
        activity?.let { activity ->
            notificationsListAdapter = NotificationsAdapter(activity, this)
            (findCachedView(ViewIds.notificationsRecyclerView) as RecyclerView).layoutManager = LinearLayoutManager(activity)
            (findCachedView(ViewIds.notificationsRecyclerView) as RecyclerView).adapter = notificationsListAdapter
        }
    }

    fun checkFragmentVisibility() {
        // A hidden fragment only clears the flag, and no refresh is scheduled.
        if (!userVisibleHint) {
            visibleToUser = false
            return
        }
        visibleToUser = true
        // Refreshes the items shortly after the fragment became visible.
        GlobalScope.launch(Dispatchers.Main) {
            // Suspends for 50 ms on the main thread without blocking it, then asks the view model
            // for fresh items.
            delay(50)
            viewModel.refreshItems()
        }
    }

    /**
     * Row taps and archive requests from the adapter are both forwarded to the view model's
     * handlers.
     */
    override fun onCellClicked(notification: Message) {
        viewModel.onNotificationTapped(notification)
    }

    override fun onArchiveRequested(notification: Message) {
        viewModel.onNotificationClicked(notification)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notifications_list_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        checkFragmentVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        observeViewModel()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can change before the view exists or while the fragment is paused. The check
        // runs only when the fragment is both visible and resumed, and onResume covers the
        // remaining case.
        if (isVisible && this.isResumed) {
            checkFragmentVisibility()
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        // Dropping cached views once the view is destroyed stops the next view from reusing views
        // of the old layout.
        super.onDestroyView()
        clearViewCache()
    }

    // Looks up a view of the fragment's layout by id, caching hits.
    fun findCachedView(viewId: Int): View? {
        return viewCache[viewId]
            ?: view?.findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }

}
