/*
 * Wraps a list header row. The companion factory inflates the header layout against the parent
 * without attaching it. The constructor looks up the title and icon views once, and each is null
 * if the layout lacks that id.
 */
package app.sensors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.list.items.BaseViewHolder
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class TemperatureHeaderHolder(view: View) : BaseViewHolder(view) {

    val title: TextView? = view.findViewById(ViewIds.headerTitle)

    val icon: ImageView? = view.findViewById(ViewIds.headerIcon)


    companion object HeaderHolderFactory {

        fun create(context: Context, parent: ViewGroup): TemperatureHeaderHolder {

            return TemperatureHeaderHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.temperature_sensor_data_header_holder_layout,
                    parent,
                    false
                )
            )
        }
    }
}
