/*
 * Styles an Android Button by setting its text color and giving it a new rounded, bordered
 * GradientDrawable background. styleButtonType maps an ActionButtonType to three color resources
 * and an ActionButtonSubtype to a corner-radius dimension. It then calls styleButton, which passes
 * everything unchanged to applyStyle, where the resources are resolved against the given Context.
 * All color and dimension arguments are resource IDs, not resolved ARGB values or pixels. Nothing
 * is cached, so each call builds a fresh drawable and replaces the button's current background.
 */
package actionbutton

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.Button
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R

class ActionButtonStyler {
    companion object {


        /**
         * The three color parameters are color resource IDs resolved through
         * ContextCompat.getColor, so passing an already-resolved ARGB int would fail the lookup. A
         * null cornerRadiusDimenResId falls back to the primary corner-radius dimension.
         */
        fun applyStyle(
            context: Context,
            button: Button,

            backgroundColor: Int,
            borderColor: Int,
            textColor: Int,
            cornerRadiusDimenResId: Int? = null
        ) {
            button.setTextColor(ContextCompat.getColor(context, textColor))

            // A new drawable is built on every call, so two styled buttons never share one
            // background instance.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.setColor(ContextCompat.getColor(context, backgroundColor))

            val cornerRadiusDimen = cornerRadiusDimenResId
                ?: R.dimen.action_button_corner_radius
            val cornerRadius = context.resources.getDimension(cornerRadiusDimen)
            // cornerRadii takes eight floats, an x and y radius for each corner in the order
            // top-left, top-right, bottom-right, bottom-left. Filling all eight with one value
            // gives uniform circular corners.
            drawable.cornerRadii = floatArrayOf(
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
            )

            // getDimension returns pixels already scaled for screen density. toInt truncates, so a
            // width of 1.5 px becomes a 1 px stroke.
            val borderWidth = context.resources.getDimension(R.dimen.action_button_border_width)
            drawable.setStroke(borderWidth.toInt(), ContextCompat.getColor(context, borderColor))

            button.setBackground(drawable)
        }

        /**
         * Passes every argument unchanged to applyStyle, so both methods give the same result.
         */
        fun styleButton(
            context: Context,
            actionButton: Button,

            backgroundColor: Int,
            borderColor: Int,
            textColor: Int,
            cornerRadiusDimenResId: Int? = null
        ) {
            applyStyle(
                context, actionButton,
                backgroundColor, borderColor, textColor, cornerRadiusDimenResId
            )
        }

        /**
         * The subtype defaults to primary, which selects the standard corner radius.
         */
        fun styleButtonType(
            context: Context,
            actionButton: Button,
            actionButtonType: ActionButtonType,
            actionButtonSubtype: ActionButtonSubtype = ActionButtonSubtype.primary
        ) {
            // Primary resolves to the same dimension that applyStyle falls back to on null, so
            // only secondary changes the radius.
            var cornerRadiusDimenResId =
                when (actionButtonSubtype) {
                    ActionButtonSubtype.primary ->
                        R.dimen.action_button_corner_radius
                    ActionButtonSubtype.secondary -> R.dimen.action_button_secondary_corner_radius
                }

            // For normal, positive, destructive, disabled and warning, the border uses the same
            // color resource as the background, so the stroke blends into the fill. Only neutral
            // and advancedNeutral get a distinct border color.
            when (actionButtonType) {
                ActionButtonType.normal -> styleButton(
                    context,
                    actionButton,
                    com.tortevio.vallevel.R.color.action_button_normal_color,
                    com.tortevio.vallevel.R.color.action_button_normal_color,
                    com.tortevio.vallevel.R.color.action_button_normal_text_color,
                    cornerRadiusDimenResId,
                )
                ActionButtonType.positive -> styleButton(
                    context,
                    actionButton,
                    com.tortevio.vallevel.R.color.action_button_positive_color,
                    com.tortevio.vallevel.R.color.action_button_positive_color,
                    com.tortevio.vallevel.R.color.action_button_positive_text_color,
                    cornerRadiusDimenResId,
                )
                ActionButtonType.destructive -> styleButton(
                    context,
                    actionButton,
                    com.tortevio.vallevel.R.color.action_button_destructive_color,
                    com.tortevio.vallevel.R.color.action_button_destructive_color,
                    com.tortevio.vallevel.R.color.action_button_destructive_text_color,
                    cornerRadiusDimenResId,
                )
                ActionButtonType.disabled -> styleButton(
                    context,
                    actionButton,
                    com.tortevio.vallevel.R.color.action_button_disabled_color,
                    com.tortevio.vallevel.R.color.action_button_disabled_color,
                    com.tortevio.vallevel.R.color.action_button_disabled_text_color,
                    cornerRadiusDimenResId,
                )
                ActionButtonType.neutral -> styleButton(
                    context,
                    actionButton,
                    com.tortevio.vallevel.R.color.action_button_neutral_background_color,
                    com.tortevio.vallevel.R.color.action_button_neutral_border_color,
                    com.tortevio.vallevel.R.color.action_button_neutral_text_color,
                    cornerRadiusDimenResId,
                )
                ActionButtonType.warning -> styleButton(
                    context,
                    actionButton,
                    com.tortevio.vallevel.R.color.action_button_warning_color,
                    com.tortevio.vallevel.R.color.action_button_warning_color,
                    com.tortevio.vallevel.R.color.action_button_warning_text_color,
                    cornerRadiusDimenResId,
                )
                // advancedNeutral shares neutral's text color but uses a fixed white fill and its
                // own border color.
                ActionButtonType.advancedNeutral -> styleButton(
                    context,
                    actionButton,
                    R.color.White,
                    R.color.action_button_advanced_neutral_border_color,
                    R.color.action_button_neutral_text_color,
                    cornerRadiusDimenResId,
                )
            }
        }
    }

}
