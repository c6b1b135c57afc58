/*
 * Binds a list of MachineRegistration entries to rows inflated from fleet_manager_user_layout and
 * held by UserViewHolder. The list is read straight from the public userOverviews property, so a
 * caller assigns it and must then notify the adapter for rows to redraw. Tapping a row hands that
 * row's entry to the optional UserClickListener.
 */
package app.fleet.users

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.format.NumberParser
import app.i18n.normalize
import app.mapping.isValidValue
import app.model3.MachineRegistration
import app.ui.ListDividerDecoration
import com.tortevio.vallevel.R

class FleetUserAdapter(private val context: Context, private val clickListener: UserClickListener?) :
    RecyclerView.Adapter<UserViewHolder>() {
    /**
     * Replaced as a whole by the caller; getItemCount and onBindViewHolder read it directly.
     */
    var userOverviews: List<MachineRegistration> = emptyList()
    private var recyclerView: RecyclerView? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.fleet_manager_user_layout, parent, false), context
        )
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val userOverview: MachineRegistration? = userOverviews.get(position)
        // The lambda captures this position's entry; with a null clickListener the tap does
        // nothing.
        holder.container.setOnClickListener { view: View? ->
            clickListener?.onUserClicked(
                userOverview!!
            )
        }
        // A null or empty name shows the normalized no_user_name text in the error colour. Both
        // branches set the colour because holders are reused and would otherwise keep the last
        // row's colour.
        if (userOverview!!.name != null && !userOverview.name!!.isEmpty()) {
            holder.nameView.setText(userOverview.name.toString())
            holder.nameView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.Black
                )
            )
        } else {
            holder.nameView.setText(normalize("no_user_name"))
            holder.nameView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.error_color
                )
            )
        }
        holder.machineView.setText(normalize("no_machine"))
        holder.detailView.setText(userOverview.registrationNumber)

        // The warning shows only when isValidValue is false; both branches set visibility so a
        // recycled row never keeps a stale warning.
        val isValidOverview: Boolean = userOverview.isValidValue()
        if (isValidOverview) {
            holder.warningContainer.setVisibility(View.GONE)
        } else {
            holder.warningContainer.setVisibility(View.VISIBLE)
        }
        holder.subtitleView.setText(userOverview.companyName)
        // A null tripsCount is shown as a formatted 0.
        holder.countView.setText(NumberParser.formatInteger(userOverview.tripsCount ?: 0))
    }

    override fun getItemCount(): Int {
        return userOverviews.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Each attach adds a new divider decoration to that RecyclerView.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an id follows the slot rather than the entry.
        return position.toLong()
    }
}
