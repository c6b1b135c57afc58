/*
 * Inflates the option row layout and looks up each of its views by ID once, in property
 * initialisers during construction, so OptionAdapter can set them directly. findViewById gives
 * platform types, so an ID missing from the layout leaves a field null and only fails when it is
 * used.
 */
package app.option

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout

import app.list.items.BaseViewHolder

import com.tortevio.vallevel.R

import com.tortevio.unified.ViewIds

internal class OptionHolder(view: View) : BaseViewHolder(view) {
    internal val parentLayout = view.findViewById<LinearLayout>(ViewIds.parentLayout)
    internal val separator = view.findViewById<View>(ViewIds.separator)
    private val containerLayout = view.findViewById<RelativeLayout>(ViewIds.containerLayout)
    internal val contentLayout = view.findViewById<LinearLayout>(ViewIds.contentLayout)

    internal val titleView = view.findViewById<TextView>(ViewIds.titleView)
    internal val iconView = view.findViewById<ImageView>(ViewIds.iconView)

    internal val primaryText = view.findViewById<TextView>(ViewIds.primaryText)
    internal val secondaryText = view.findViewById<TextView>(ViewIds.secondaryText)

    internal val badgeIcon = view.findViewById<ImageView>(ViewIds.badgeIcon)
    internal val motionLayout = view.findViewById<MotionLayout>(ViewIds.motionLayout)

    internal val actionButtonLayout = view.findViewById<LinearLayout>(ViewIds.actionButtonLayout)
    internal val actionIcon = view.findViewById<ImageView>(ViewIds.actionIcon)
    internal val actionText = view.findViewById<TextView>(ViewIds.actionText)

    /**
     * The companion is named Factory, and create is the only way the shown code builds a holder.
     */
    companion object Factory {


        internal fun create(context: Context, parent: ViewGroup): OptionHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.option_holder_layout, parent, false)
            return OptionHolder(view)
        }
    }
}
