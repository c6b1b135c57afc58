/*
 * Finds each row view once per holder, so FleetUserAdapter can fill them on every bind without
 * repeated lookups. The public fields are the ones the adapter sets.
 */
package app.fleet.users

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.tortevio.vallevel.R

class UserViewHolder(view: View, private val context: Context) :
    RecyclerView.ViewHolder(view) {
    /**
     * Receives the row's click listener in onBindViewHolder.
     */
    val container: LinearLayout = view.findViewById(R.id.container)
    val nameView: TextView = view.findViewById(R.id.driverName)
    val subtitleView: TextView = view.findViewById(R.id.users_subtitle)
    private val iconView: ImageView = view.findViewById(R.id.user_icon)
    val countView: TextView = view.findViewById(R.id.selected_item_indicator_count_text)
    val warningContainer: LinearLayout = view.findViewById(R.id.tripWarningContainer)
    val machineView: TextView = view.findViewById(R.id.machine_name)
    val detailView: TextView = view.findViewById(R.id.car_licence_no)
    private val avatarView: ImageView = view.findViewById(R.id.avatar_thumbnail_icon)
}
