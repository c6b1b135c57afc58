/*
 * Creates the view holders the trip list asks for and binds one trip into a holder, given the
 * list's display flags and callbacks.
 */
package trips

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.journal.entity.Trip
import app.machines3.NameType

interface TripViewFactory {
    fun createHeaderViewHolder(context: Context, parent: ViewGroup): RecyclerView.ViewHolder

    fun createTripViewHolder(context: Context, parent: ViewGroup, showDuration: Boolean): RecyclerView.ViewHolder

    fun onScrollIdle()

    /**
     * refresh lets a row have the adapter recompute selection and redraw; the trip lambdas forward
     * to the adapter's listener, which may be null.
     */
    fun bindViewHolder(
        context: Context,
        holder: RecyclerView.ViewHolder,
        trip: Trip,
        showCounts: Boolean,
        compact: Boolean,
        showSummary: Boolean,
        readOnly: Boolean,
        checkable: Boolean,
        hideRows: Boolean,
        filter: NameType?,
        refresh: () -> Unit,
        onOpen: (Trip) -> Unit,
        onDuplicate: (Trip) -> Unit,
        onDelete: (Trip) -> Unit,
        onEdit: (Trip) -> Unit
    )
}
