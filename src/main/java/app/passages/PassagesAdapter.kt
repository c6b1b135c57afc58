/*
 * Shows a list of TaxPassage rows, each of which can be swiped open to a delete action.
 * onBindViewHolder fills a recycled PassageViewHolder and wires its swipe callbacks to the
 * PassageActionListener. onAttachedToRecyclerView keeps the list view so the swipe callbacks can
 * pause its scrolling, and it collapses the rows recorded in selectedHolders when a drag starts.
 * selectionEnabled and sortOrder apply to every row, not to one passage.
 */
package app.passages

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.TaxPassage
import app.fleet2.UsageType
import app.format.NumberParser
import app.i18n.formatDate
import app.i18n.normalize
import app.mapping.TripFormatting
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R
import com.tortevio.unified.view.uicontrols.InterceptScrollingRecyclerView

class PassagesAdapter(private val context: Context, val listener: PassageActionListener?) : RecyclerView.Adapter<PassageViewHolder>() {

    /**
     * A plain property: assigning a new list changes nothing on screen until the owner calls a
     * notify method.
     */
    var passages: List<TaxPassage> = emptyList()
    var selectionEnabled = false
    var sortOrder: UsageType = UsageType.unspecified
    /**
     * Filled by the swipe callback and emptied by deselectAll. The same holder can be added more
     * than once.
     */
    private val selectedHolders = ArrayList<PassageViewHolder>()
    private var recyclerView: RecyclerView? = null

    override fun getItemCount(): Int {
        return passages.size
    }

    override fun onBindViewHolder(holder: PassageViewHolder, position: Int) {

        val passage = passages[position]
        with(holder) {

            // Recycled holders keep their old expansion, so without this reset a reused row could
            // show as swiped open for another passage.
            swipeLayout.setExpanded(false)
            // The lambdas, in order, do the following: turn scrolling off and back on when the
            // list is an InterceptScrollingRecyclerView; record this holder for deselectAll;
            // report the passage as selected; and report a click only when the tapped view is
            // deleteButton.
            swipeLayout.setActionListeners(
                emptyList(),
                listOf(deleteButton),
                {
                    (recyclerView as? InterceptScrollingRecyclerView)?.shouldDisableScrolling =
                        true
                },
                { (recyclerView as? InterceptScrollingRecyclerView)?.shouldDisableScrolling =
                    false },
                { selectedHolders.add(holder) },
                { listener?.onPassageSelected(passage) },
                { view ->
                    if (view == deleteButton) {
                        listener?.onPassageClicked(passage)
                    }
                })

            // The icon comes from sortOrder, so every row shows the same icon whatever its passage
            // holds.
            iconView.setImageResource(TripFormatting.getPassagesIconForType(sortOrder))

            titleView.text = passage.stationName
            subtitleView.text = NumberParser.formatDouble(passage.taxSum)
            // A null time passes null text, which leaves both the date and time fields blank.
            dateView.text = passage.time?.formatDate("dd/MM/yyyy")
            timeView.text = passage.time?.formatDate("HH:mm")

            deleteButton.text = normalize("delete")
            // The delete button and the badge are shown or hidden together.
            when (selectionEnabled) {
                true -> {
                    deleteButton.visibility = View.VISIBLE
                    badgeView.visibility = View.VISIBLE
                }
                else -> {
                    deleteButton.visibility = View.GONE
                    badgeView.visibility = View.GONE
                }
            }

            // While passed is true the spinner takes the icon's place. INVISIBLE keeps the hidden
            // view's space, so the row does not shift.
            if (passage.passed) {
                progressBar.visibility = View.VISIBLE
                iconView.visibility = View.INVISIBLE
            } else {
                progressBar.visibility = View.INVISIBLE
                iconView.visibility = View.VISIBLE
            }

            // The listener is set again on each bind so that it captures this row's current
            // passage rather than a recycled one.
            deleteButton.setOnClickListener {
                listener?.onPassageClicked(passage)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PassageViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.kpassage_cell, parent, false)

        return PassageViewHolder(view, context)
    }

    /**
     * Every attach adds another divider decoration and scroll listener to the given view, and the
     * last view attached is the one stored for the swipe lambdas.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Starting a drag collapses every swiped-open row the adapter has recorded.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    deselectAll()
                }
            }
        })
    }

    /**
     * Ids equal positions, so the same passage gets a different id whenever rows before it are
     * added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun deselectAll() {
        selectedHolders.forEach { it.swipeLayout.setExpanded(false) }
        // The predicate matches every element, which empties the list.
        selectedHolders.removeAll { true }
    }
}
