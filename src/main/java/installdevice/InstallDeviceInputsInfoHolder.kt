/*
 * Row holder for the install-device inputs layout. It inflates install_device_inputs_info_layout
 * and looks up a title, five value text views and four layout containers by the ids in ViewIds.
 * InstallDeviceInputsItem fills the public text views.
 */
package installdevice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class InstallDeviceInputsInfoHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val rootLayout: RelativeLayout
    private val headerLayout: LinearLayout
    val titleText: TextView
    val firstValueText: TextView
    private val bodyLayout: LinearLayout
    val secondValueText: TextView
    val thirdValueText: TextView
    private val footerLayout: LinearLayout
    val fourthValueText: TextView
    val fifthValueText: TextView

    /**
     * Each id must be found in the inflated view, since the properties are non-null and set once
     * here.
     */
    init {
        rootLayout = view.findViewById(ViewIds.rootLayout)
        headerLayout = view.findViewById(ViewIds.headerLayout)
        titleText = view.findViewById(ViewIds.titleText)
        firstValueText = view.findViewById(ViewIds.firstValueText)
        bodyLayout = view.findViewById(ViewIds.bodyLayout)
        secondValueText = view.findViewById(ViewIds.secondValueText)
        thirdValueText = view.findViewById(ViewIds.thirdValueText)
        footerLayout = view.findViewById(ViewIds.footerLayout)
        fourthValueText = view.findViewById(ViewIds.fourthValueText)
        fifthValueText = view.findViewById(ViewIds.fifthValueText)

    }

    companion object {
        fun create(context: Context, parent: ViewGroup): InstallDeviceInputsInfoHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val rowView = LayoutInflater.from(context).inflate(R.layout.install_device_inputs_info_layout, parent, false)
            return InstallDeviceInputsInfoHolder(rowView)
        }
    }


}
