/*
 * Styles list cells and their recycler views from dimension and color resources. applyStyle picks
 * the advanced or normal size set, sets side padding and minimum height, applies a rounding shape
 * and writes margins into the root's layout params. applyBackground paints both views light gray
 * and reaches setRecyclerPadding through applyRecyclerPadding. The functions keep no state, so
 * they can be called in any order.
 */
package app.list.items

import android.content.Context
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.rounding.RoundingHelper
import app.ui.rounding.RoundingType
import com.tortevio.vallevel.R

class CellStyles {

    companion object {

        /**
         * Each boolean gates one step: padding sets side padding, minimalHeight sets the minimum
         * height, and decorations enables rounding and vertical margins. A null resource id yields
         * zero for that size.
         */
        fun applyStyle(
            context: Context,
            root: View,
            advanced: Boolean,
            padding: Boolean,
            minimalHeight: Boolean,
            decorations: Boolean,
            roundingType: RoundingType? = null,
            marginLeft: Int? = R.dimen.info_margin_left,
            marginRight: Int? = R.dimen.info_margin_right,
            marginLeftAdvanced: Int? = R.dimen.table_details_cell_advanced_left,
            marginRightAdvanced: Int? = R.dimen.table_details_cell_advanced_right,
            marginHorizontalAdvanced: Int? = R.dimen.table_details_cell_advanced_horizontal_margin,
            marginVerticalAdvanced: Int? = R.dimen.table_details_cell_advanced_vertical_margin
        ) {
            // Horizontal and vertical margins are nonzero only in advanced mode; in normal mode
            // the cell has no outer margin.
            val marginHorizontal = if (advanced) {
                marginHorizontalAdvanced?.let { context.resources.getDimension(it).toInt() } ?: 0
            } else {
                0
            }

            val marginVertical = if (advanced) {
                marginVerticalAdvanced?.let { context.resources.getDimension(it).toInt() } ?: 0
            } else {
                0
            }

            // Side padding uses the advanced or normal resource pair, and a null id in that pair
            // gives zero on that side.
            val paddingLeft = if (advanced) {
                marginLeftAdvanced?.let { context.resources.getDimension(it).toInt() } ?: 0
            } else {
                marginLeft?.let { context.resources.getDimension(it).toInt() } ?: 0
            }

            val paddingRight = if (advanced) {
                marginRightAdvanced?.let { context.resources.getDimension(it).toInt() } ?: 0
            } else {
                marginRight?.let { context.resources.getDimension(it).toInt() } ?: 0
            }

            // Despite its name, this value is used only as the root's minimum height and never as
            // padding.
            val paddingVertical = if (advanced) {
                context.resources.getDimension(R.dimen.table_details_cell_advanced_height).toInt()
            } else {
                context.resources.getDimension(R.dimen.info_cell_height).toInt()
            }

            // The rounding type decides which sides keep their vertical margin.
            var decorationsTop = decorations
            var decorationsBottom = decorations
            // With decorations on, type top keeps only the top margin, bottom keeps only the
            // bottom margin, no drops both, and any other type keeps both. A null type becomes all
            // in advanced mode or no otherwise, and it keeps both margins.
            val type = if (decorations) {
                (if (roundingType != null) {
                    when (roundingType) {
                        RoundingType.top -> {
                            decorationsBottom = false
                            roundingType
                        }
                        RoundingType.bottom -> {
                            decorationsBottom = true
                            decorationsTop = false
                            roundingType
                        }
                        RoundingType.no -> {
                            decorationsBottom = false
                            decorationsTop = false
                            roundingType
                        }
                        else -> roundingType
                    }
                } else {
                    if (advanced) RoundingType.all else RoundingType.no
                }).also { RoundingHelper().applyRounding(root, it, R.color.secondary_background_color) }
            } else {
                // With decorations off, no rounding is applied and both vertical margins end up
                // zero, but the horizontal margin still applies.
                null
            }

            if (padding) {
                root.setPadding(paddingLeft, root.paddingTop, paddingRight, root.paddingBottom)
            }

            if (minimalHeight) {
                root.minimumHeight = paddingVertical
            }

            val marginTop = if (decorationsTop && type != null) {
                marginVertical
            } else {
                0
            }

            val marginBottom = if (decorationsBottom && type != null) {
                marginVertical
            } else {
                0
            }

            // Views whose params are not MarginLayoutParams keep their margins. Reassigning the
            // params makes the view lay out again with the new values.
            val layoutParams = root.layoutParams
            (layoutParams as? MarginLayoutParams)?.let {
                it.setMargins(
                    marginHorizontal,
                    marginTop,
                    marginHorizontal,
                    marginBottom
                )
            }
            root.layoutParams = layoutParams
        }

        /**
         * Paints the optional root and the recycler the same light gray, then pads the recycler
         * with no room for a bottom button.
         */
        fun applyBackground(
            context: Context,
            root: View?,
            recyclerView: RecyclerView,
            paddingVertical: Boolean
        ) {
            root?.setBackgroundColor(ContextCompat.getColor(context, R.color.BackgroundLightGrayColor))
            recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.BackgroundLightGrayColor))
            applyRecyclerPadding(context, recyclerView, paddingVertical, false)
        }

        /**
         * Reserves the action button's layout height at the bottom only when hasBottomButton is
         * true.
         */
        fun applyRecyclerPadding(
            context: Context,
            recyclerView: RecyclerView,
            paddingVertical: Boolean,
            hasBottomButton: Boolean
        ) {
            setRecyclerPadding(
                context,
                recyclerView,
                paddingVertical,
                if (hasBottomButton) (
                        context.resources.getDimension(R.dimen.info_action_button_layout_height)
                            .toInt()
                        ) else 0
            )
        }

        /**
         * Keeps the side padding and repeats the top padding at the bottom. With a top of 16 and a
         * bottomPadding of 56, the bottom padding is 72. Without paddingVertical, the top is 0 and
         * the bottom equals bottomPadding.
         */
        fun setRecyclerPadding(
            context: Context,
            recyclerView: RecyclerView,
            paddingVertical: Boolean,
            bottomPadding: Int
        ) {
            val top = if (paddingVertical) {
                context.resources.getDimension(R.dimen.info_view_advanced_design_top_padding).toInt()
            } else {
                0
            }

            recyclerView.setPadding(
                recyclerView.paddingLeft,
                top,
                recyclerView.paddingRight,
                bottomPadding + top
            )
        }
    }
}
