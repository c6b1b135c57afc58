/*
 * Looks up every view an advanced-info row binds once, when the holder is built, so bindViews can
 * toggle them without searching again. The list item obtains it only through the Factory's create,
 * which inflates the row layout.
 */
package advancedinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

import app.list.items.BaseViewHolder

class AdvancedInfoHolder(view: View) : BaseViewHolder(view) {

    private val container: RelativeLayout = view.findViewById(ViewIds.advancedInfoContainer)
    val topRow: LinearLayout = view.findViewById(ViewIds.advancedInfoTopRow)
    val bottomRow: LinearLayout= view.findViewById(ViewIds.advancedInfoBottomRow)
    val icon: ImageView = view.findViewById(ViewIds.advancedInfoIcon)
    val label: TextView = view.findViewById(ViewIds.advancedInfoLabel)
    val value: TextView = view.findViewById(ViewIds.advancedInfoValue)
    val extraRow: LinearLayout = view.findViewById(ViewIds.advancedInfoExtraRow)
    val extraIcon: ImageView = view.findViewById(ViewIds.advancedInfoExtraIcon)
    val extraLabel: TextView = view.findViewById(ViewIds.advancedInfoExtraLabel)
    val extraValue: TextView = view.findViewById(ViewIds.advancedInfoExtraValue)

    val footer:  RelativeLayout = view.findViewById(ViewIds.advancedInfoFooter)

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself; the parent
     * is passed only so that the layout's parameters are resolved against it.
     */
    companion object Factory {
        fun create(context: Context, parent: ViewGroup): AdvancedInfoHolder = AdvancedInfoHolder(
            LayoutInflater.from(context).inflate(R.layout.table_details_advanced_info_holder_layout, parent, false))
    }
}
