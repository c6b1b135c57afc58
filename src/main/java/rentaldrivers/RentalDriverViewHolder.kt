/*
 * Holds one rental driver row's container, name and details views, looked up once per holder.
 */
package rentaldrivers

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.unified.ViewIds

class RentalDriverViewHolder(
        view: View,
        private val context: Context
) : RecyclerView.ViewHolder(view) {

    /**
     * The row layout must contain all three ids, because a missing view fails these non-null
     * properties while the holder is being built.
     */
    val container: LinearLayout = view.findViewById(ViewIds.rentalDriverContainer)
    val nameView: TextView = view.findViewById(ViewIds.rentalDriverName)
    val detailsView: TextView = view.findViewById(ViewIds.rentalDriverDetails)
}
