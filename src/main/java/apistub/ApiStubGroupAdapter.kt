/*
 * Shows stub groups as rows in a RecyclerView. Each row displays the group's title, with a tick
 * icon when the group is flagged selected and a disclosure arrow otherwise. Taps go to the
 * optional listener, and rows are inflated from one layout through the view holder's factory.
 */
package apistub

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import stubs.ApiStubArguments
import app.ui.ListDividerDecoration

class ApiStubGroupAdapter(private var context: Context, private val listener: ApiStubGroupListener?) : RecyclerView.Adapter<ApiStubViewHolder>() {
    private var recyclerView: RecyclerView? = null
    /**
     * Assigning a new list does not notify the adapter, so the caller must trigger a refresh.
     */
    var stubGroups: List<ApiStubArguments> = emptyList()

    override fun onBindViewHolder(holder: ApiStubViewHolder, position: Int) {
        val stubGroup = stubGroups[position]

        // The lambda captures the group bound now, so a recycled row always reports the group it
        // currently shows.
        holder.row.setOnClickListener { listener?.onStubGroupSelected(stubGroup) }
        holder.title.text = stubGroup.title
        if (stubGroup.isSelected) {
            holder.icon.setImageResource(R.drawable.header_tick)
        } else {
            holder.icon.setImageResource(R.drawable.disclosure_indicator)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApiStubViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.api_stub_group_layout, parent, false)
        return ApiStubViewHolder.FACTORY.create(view)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return stubGroups.size
    }

    /**
     * A new divider decoration is added on every attach.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val divider = ListDividerDecoration(context)
        recyclerView.addItemDecoration(divider)
        this.recyclerView = recyclerView
    }
}
