/*
 * Keeps references to the container and the four text views of one inflated device action row,
 * looked up once when the holder is built. create inflates the row layout against the parent
 * without attaching it, because the RecyclerView attaches holder views itself.
 */
package deviceaction

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class DeviceActionHolder(view: View) : RecyclerView.ViewHolder(view) {

    public val line1Text: TextView
    public val line2Text: TextView
    public val line3Text: TextView
    public val line4Text: TextView

    private val container: LinearLayout

    /**
     * Each lookup must find its view in the inflated layout, because these fields are non-null
     * Kotlin types and a missing view would fail here.
     */
    init {
        container = view.findViewById(ViewIds.deviceActionContainer)
        line1Text = view.findViewById(ViewIds.deviceActionLine1)
        line2Text = view.findViewById(ViewIds.deviceActionLine2)
        line3Text = view.findViewById(ViewIds.deviceActionLine3)
        line4Text = view.findViewById(ViewIds.deviceActionLine4)
    }

    companion object {
        fun create(context: Context, parent: ViewGroup): DeviceActionHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.device_action_cell, parent, false)
            return DeviceActionHolder(view)
        }
    }

}
