/*
 * Flattens a list of sections into one RecyclerView list, with each section's header row followed
 * by one cell row per message, and binds those rows. setSections replaces the data and rebuilds
 * the flat items list, which getItemCount, getItemViewType and onBindViewHolder all index by
 * position. A shared ViewBinderHelper keyed by message id tracks which rows are swiped open, and
 * scrolling and taps close any open swipe. Cell taps and archive taps are passed to the optional
 * listener.
 */
package app.notifications2

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.i18n.formatDate
import app.i18n.normalize
import app.ui.ListDividerDecoration
import app.ui.holder.TicketGroupViewHolder

import app.notifications.model.Message
import app.machines3.TripData
import com.chauthai.swipereveallayout.ViewBinderHelper

import tabledetails3.TableDetailsHeaderHolder

class NotificationsAdapter(
    private val context: Context,
    private val listener: NotificationActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var sections: List<TripData> = emptyList()
    private var items = mutableListOf<NotificationsRecyclerViewItem>()
    private val viewBinderHelper = ViewBinderHelper()

    init {
        // Opening one cell's swipe closes any other open one.
        viewBinderHelper.setOpenOnlyOne(true)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType.value
    }

    /**
     * Two sections holding 3 and 0 messages give 5 rows: header, 3 cells, header.
     */
    fun setSections(value: List<TripData>) {
        sections = value
        rebuildItems()
    }

    private fun rebuildItems() {
        items = mutableListOf()
        sections.forEach { section ->
            items.add(
                NotificationsRecyclerViewItem(
                    viewType = NotificationViewType.notificationContainerHeader,
                    anObject = section
                )
            )
            // Cells follow their section's header in the section's own order.
            section.items.forEach { message ->
                items.add(
                    NotificationsRecyclerViewItem(
                        viewType = NotificationViewType.notificationCell,
                        anObject = message
                    )
                )
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        // Any change of scroll state closes every open swipe row.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                closeOpenSwipes()
            }
        })
    }

    fun closeOpenSwipes() {
        items.forEach {
            val payload = it.anObject
            // Only cell rows holding a Message have swipe state, so header rows are skipped.
            // Closing uses the same id string that bind uses.
            if (payload is Message && it.viewType == NotificationViewType.notificationCell) {
                viewBinderHelper.closeLayout(payload.id.toString())
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val payload = item.anObject

        // Header rows show only the section title and stop here.
        if (payload is TripData && holder is TableDetailsHeaderHolder) {
            holder.titleView.text = payload.title
            return
        }

        // Rows with any other payload or holder type are left unbound.
        val message = payload as? Message ?: return
        val typedHolder = holder as? NotificationCellViewHolder ?: return

        typedHolder.archiveButton.text = normalize("notifications_archive_button_title")
        // Binding by message id lets the helper restore this row's open or closed state when the
        // holder is reused.
        viewBinderHelper.bind(typedHolder.swipeLayout, message.id.toString())

        // Swiping is locked for confirmed messages. Other messages are unlocked, which clears a
        // lock left by the holder's previous message.
        if (message.confirmed) {
            viewBinderHelper.lockSwipe(message.id.toString())
        } else {
            viewBinderHelper.unlockSwipe(message.id.toString())
        }

        typedHolder.titleText.text = message.subject
        typedHolder.timeText.text = message.createdTime?.formatDate("HH:mm")

        // Each branch sets both views because holders are reused across messages.
        if (message.dismissed) {
            typedHolder.unreadIndicator.visibility = View.GONE
            typedHolder.progressBar.visibility = View.VISIBLE
        } else {
            typedHolder.unreadIndicator.visibility = View.VISIBLE
            typedHolder.progressBar.visibility = View.GONE
        }

        // Listeners are set again on every bind, so they capture the message now shown.
        // The swipe layout's main (content) view is its second child.
        typedHolder.swipeLayout.getChildAt(1)?.setOnClickListener {
            onContainerClicked(typedHolder, this, message, it)
        }

        typedHolder.archiveButton.setOnClickListener {
            onArchiveButtonClicked(this, message, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // fromValue returns null for unknown codes, which fall to the else branch along with
        // unspecified.
        return when (NotificationViewType.fromValue(viewType)) {
            NotificationViewType.notificationContainerHeader -> {
                TableDetailsHeaderHolder.create(context, parent)
            }

            NotificationViewType.notificationCell -> {
                NotificationCellViewHolder.create(context, parent)
            }

            else -> TicketGroupViewHolder.Factory.create(context, parent)
        }
    }

    override fun getItemId(position: Int): Long = position.toLong()

    private fun onContainerClicked(
        holder: RecyclerView.ViewHolder,
        adapter: NotificationsAdapter,
        notification: Message,
        view: View
    ) {
        // The only caller passes the cell holder from onBindViewHolder.
        val typedHolder = holder as NotificationCellViewHolder

        // When isOpened() is true the tap only closes swipes; otherwise it closes them and reports the
        // click.
        if (typedHolder.swipeLayout.isOpened()) {
            adapter.closeOpenSwipes()
        } else {
            adapter.closeOpenSwipes()
            adapter.listener?.onCellClicked(notification)
        }
    }

    private fun onArchiveButtonClicked(
        adapter: NotificationsAdapter,
        notification: Message,
        view: View
    ) {
        // This row's swipe is closed before the request is reported.
        adapter.viewBinderHelper.closeLayout(notification.id.toString())
        adapter.listener?.onArchiveRequested(notification)
    }
}
