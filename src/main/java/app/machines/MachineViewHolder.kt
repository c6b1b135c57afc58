/*
 * Holds the views of one machine list row, found by id once when the holder is built.
 * MachineListAdapter fills these views and attaches click listeners to them on each bind. create
 * inflates the row layout without attaching it to the parent, leaving that to RecyclerView.
 */
package app.machines

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class MachineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
	/**
	 * Taps on the whole row go to the first action, and taps on actionButton go to the second.
	 */
	val rootLayout = itemView.findViewById<LinearLayout>(ViewIds.machines_list_machine_holder_layout)
	val imageView = itemView.findViewById<ImageView>(ViewIds.machines_list_machine_holder_image)
	val nameView = itemView.findViewById<TextView>(ViewIds.machines_list_machine_holder_name)
	val companyLabel = itemView.findViewById<TextView>(ViewIds.machines_list_machine_holder_company_label)
	val companyView = itemView.findViewById<TextView>(ViewIds.machines_list_machine_holder_company)
	val statusLabel = itemView.findViewById<TextView>(ViewIds.machines_list_machine_holder_status_label)
	val statusView = itemView.findViewById<TextView>(ViewIds.machines_list_machine_holder_status)
	val actionButton = itemView.findViewById<ImageButton>(ViewIds.machines_list_machine_holder_button)
	
	companion object {
		fun create(context: Context, parent: ViewGroup): MachineViewHolder {
			val view = LayoutInflater.from(context)
				.inflate(R.layout.machines_list_machine_holder, parent, false)
			return MachineViewHolder(view)
		}
	}
}
