/*
 * Holds the views of one fleet machine cell. They are looked up by id once, when the holder is
 * built, so FleetMachineBinder can set them on each bind without searching again. create inflates
 * the cell layout against the parent without attaching it, leaving attachment to RecyclerView, and
 * wraps the result.
 */
package app.fleet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import co.lujun.androidtagview.TagContainerLayout
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

/**
 * view is kept as a public property because FleetMachineBinder replaces its layout params and
 * applies rounding to it directly.
 */
class FleetMachineViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

	/**
	 * Each lookup is null if the inflated layout lacks that id, and that only surfaces when the
	 * binder touches the field. This id is also the one MachineViewHolder uses for rootLayout.
	 */
	val HeaderLayout = itemView.findViewById<LinearLayout>(ViewIds.machines_list_machine_holder_layout)
	val TagContainer = itemView.findViewById<TagContainerLayout>(ViewIds.fleet_user_list_tag_container)
	val NameView = itemView.findViewById<TextView>(ViewIds.fleet_user_list_name)
	val CardView = itemView.findViewById<CardView>(ViewIds.fleet_user_list_edit_card_view)
	val machineThumbnailImageView = itemView.findViewById<ImageView>(ViewIds.fleet_user_list_edit_thumbnail_image_view)
	/**
	 * FleetMachineBinder shows or hides this through allowThumbnailContainer.
	 */
	val ThumbnailContainer = itemView.findViewById<RelativeLayout>(ViewIds.item_user_list_vehicle_delimiter)
	val DetailsLayout = itemView.findViewById<LinearLayout>(ViewIds.fleet_user_list_edit_details_layout)
	/**
	 * Rows one to four each hold an icon, a label and a value. In row one the label field is named
	 * RowOneText.
	 */
	val RowOneIcon = itemView.findViewById<ImageView>(ViewIds.fleet_user_list_edit_first_row_icon)
	val RowOneText = itemView.findViewById<TextView>(ViewIds.fleet_user_list_edit_first_row_text)
	val RowOneValue = itemView.findViewById<TextView>(ViewIds.fleet_user_list_edit_first_row_value)
	val RowTwoIcon = itemView.findViewById<ImageView>(ViewIds.fleet_user_list_edit_second_row_icon)
	val RowTwoLabel = itemView.findViewById<TextView>(ViewIds.fleet_user_list_edit_second_row_text)
	val RowTwoValue = itemView.findViewById<TextView>(ViewIds.fleet_user_list_edit_second_row_value)
	val RowThreeIcon = itemView.findViewById<ImageView>(ViewIds.fleet_user_list_edit_third_row_icon)
	val RowThreeLabel = itemView.findViewById<TextView>(ViewIds.fleet_user_list_edit_third_row_text)
	val RowThreeValue = itemView.findViewById<TextView>(ViewIds.fleet_user_list_edit_third_row_value)
	val RowFourIcon = itemView.findViewById<ImageView>(ViewIds.fleet_user_list_edit_fourth_row_icon)
	val RowFourLabel = itemView.findViewById<TextView>(ViewIds.fleet_user_list_edit_fourth_row_text)
	val RowFourValue = itemView.findViewById<TextView>(ViewIds.fleet_user_list_edit_fourth_row_value)
	val FooterLayout = itemView.findViewById<RelativeLayout>(ViewIds.fleet_user_list_edit_footer_layout)
	val FooterIcon = itemView.findViewById<ImageView>(ViewIds.fleet_user_list_edit_footer_icon)
	
	companion object {
		// Passing the parent with attach false lets the inflated root take layout params from it,
		// while RecyclerView still adds the view itself.
		fun create(context: Context, parent: ViewGroup): FleetMachineViewHolder {
			val view =
				LayoutInflater.from(context).inflate(R.layout.my_fleet_machine_cell, parent, false)
			return FleetMachineViewHolder(view)
		}
	}
}
