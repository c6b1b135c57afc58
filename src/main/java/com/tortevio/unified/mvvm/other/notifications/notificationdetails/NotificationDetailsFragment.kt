/*
 * Shows one notification's subject, date and body. Once the view exists, onViewCreated sets up the
 * toolbar with a home button and title and starts observing the view model's notifications. It
 * then parses the message from the host activity's intent and publishes it to the view model, and
 * the observer fills the three text views from that emission. View lookups go through a per-view
 * cache that onDestroyView empties, so views of a destroyed layout are not reused.
 */
package com.tortevio.unified.mvvm.other.notifications.notificationdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import app.notifications.NotificationViewModel
import app.i18n.normalize
import app.notifications.model.Message
import notifications.NotificationNavigator
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationDetailsFragment : BaseFragment() {
    val viewModel: NotificationViewModel by viewModel()
    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home button is forwarded to the activity's back handling, and every item, handled or
        // not, is reported as consumed by returning true.
        when (id) {
            android.R.id.home -> activity?.onBackPressed()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(findCachedView(ViewIds.toolbar) as Toolbar)
        enableHomeButton()
        setActionBarTitle("more_info".normalize())
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
        // Observation starts before the message is published on the next lines, so bindDetails
        // receives it through this observer.
        observeDetails()
        val message = NotificationNavigator.parseNotification(activity?.intent)
        viewModel.publishNotification(message)
    }

    private fun observeDetails() {
        viewModel.notifications.observe(this) { message ->
            bindDetails(message)
        }
    }

    private fun bindDetails(message: Message) {
        (findCachedView(ViewIds.notificationSubject) as TextView).text = message.subject
        (findCachedView(ViewIds.notificationDate) as TextView).text = message.createdTimeFormatted
        (findCachedView(ViewIds.notificationBody) as TextView).text = message.body
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notification_details_fragment, container, false)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    // Looks up a view of the fragment's layout by id, caching hits.
    fun findCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: view?.findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }
}
