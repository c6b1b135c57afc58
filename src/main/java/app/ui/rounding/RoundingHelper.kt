/*
 * Builds a new GradientDrawable for the view each call. It is filled with colorRes, and its
 * corners use the cell_corner_radius dimension on the sides the type names. A border is added only
 * when a border colour is given.
 */
package app.ui.rounding

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R

/**
 * Gives a view a solid background whose corners are rounded on the sides the type names.
 */
class RoundingHelper {

    fun applyRounding(view: View, type: RoundingType, @ColorRes colorRes: Int = R.color.White, @ColorRes borderColorRes: Int? = null) {
        val radius = view.resources.getDimension(R.dimen.cell_corner_radius)
        val top = if (type == RoundingType.all || type == RoundingType.top) radius else 0f
        val bottom = if (type == RoundingType.all || type == RoundingType.bottom) radius else 0f
        view.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(view.context, colorRes))
            // cornerRadii takes x and y pairs for top-left, top-right, bottom-right and
            // bottom-left, so the first four values are the top corners; the type no gives all
            // zeros.
            cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
            // The stroke width is the display density truncated to whole pixels, e.g. density 2.75
            // gives a 2 px border.
            borderColorRes?.let { setStroke(view.resources.displayMetrics.density.toInt(), ContextCompat.getColor(view.context, it)) }
        }
    }
}
