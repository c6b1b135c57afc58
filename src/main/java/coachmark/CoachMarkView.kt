/*
 * Builds the hint layer for one coach mark: a full-size transparent RelativeLayout holding a
 * title, a description, an arrow image and a close button. build adds the children, styles them
 * and gives them the fixed ids 300 to 303, then lays them out with rules that refer to those ids.
 * config.position picks the layout: for top the arrow ends just above the highlight and the texts
 * stack above it, and for bottom the arrow starts just below the highlight and the texts follow
 * beneath it. computeArrowX sets the arrow's horizontal offset and mirroring from
 * config.alignment.
 */
package coachmark

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.RectF
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R
import app.util.DensityUtils

class CoachMarkView(
    private val context: Context,
    private val config: CoachMarkConfig,
    private val presentingViewRect: RectF
) {

    private var titleView = TextView(context)
    private var descriptionView = TextView(context)
    private var arrowView = ImageView(context)
    private var closeButton = ImageButton(context)
    /**
     * Returned by build and animated by fadeIn and fadeOut; it fills its parent.
     */
    private val container: RelativeLayout = RelativeLayout(context)

    private fun addChildViews() {
        container.addView(titleView)
        container.addView(descriptionView)
        container.addView(arrowView)
        container.addView(closeButton)
    }

    /**
     * Returns the arrow's left margin in pixels for a 35dp-wide arrow. If dpToPx gives 70 for 35dp
     * and 20 for 10dp, then for center with centerX 500 the margin is 500 - 35 + 20 = 485, for
     * right the frame's right edge replaces 500, and for left with left 100 it is 100 + 35 - 20 =
     * 115 with the image mirrored.
     */
    private fun computeArrowX(): Int {
        val rect = config.highlightFrame

        // Only the left case sets the scale here; under the top placement, right and center keep
        // the view's default scale of 1.
        when (config.alignment) {
            Alignment.left -> {
                arrowView.scaleX = -1.0f
                arrowView.scaleY = 1.0f
                val x = rect.left.toInt()
                // The converted width is cut to an Int before halving, so an odd pixel width loses
                // its half pixel in the integer division.
                return x + DensityUtils.dpToPx(35.0).toInt() / 2 - DensityUtils.dpToPx(10.0).toInt()
            }
            Alignment.right -> {
                val x = rect.right.toInt()
                return x - DensityUtils.dpToPx(35.0).toInt() / 2 + DensityUtils.dpToPx(10.0).toInt()
            }
            Alignment.center -> {
                val x = rect.centerX().toInt()
                return x - DensityUtils.dpToPx(35.0).toInt() / 2 + DensityUtils.dpToPx(10.0).toInt()
            }
        }
        return 0
    }

    /**
     * The arrow is anchored to the container's bottom with a bottom margin of the presenting
     * height minus the frame's top plus 10dp. When the container spans the presenting view, with
     * height 2000, top 1200 and 20 px for 10dp, the margin is 820 and the arrow's bottom edge
     * lands at y 1180, 20 px above the highlight.
     */
    private fun layoutForTop() {
        val rect = config.highlightFrame
        arrowView.layoutParams = RelativeLayout.LayoutParams(DensityUtils.dpToPx(35.0).toInt(), DensityUtils.dpToPx(62.0).toInt()).apply {
            val leftMargin = computeArrowX()
            val topMargin = 0
            val rightMargin = 0
            val bottomMargin = presentingViewRect.height().toInt() - rect.top.toInt() + DensityUtils.dpToPx(10.0).toInt()
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

        // The description sits above the arrow (id 302), and the title sits above the description
        // (id 301), so the texts stack upward from the arrow.
        descriptionView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            val leftMargin = DensityUtils.dpToPx(50.0).toInt()
            val topMargin = DensityUtils.dpToPx(10.0).toInt()
            val rightMargin = DensityUtils.dpToPx(50.0).toInt()
            val bottomMargin = DensityUtils.dpToPx(10.0).toInt()
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            addRule(RelativeLayout.ABOVE, 302)
        }

        titleView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            val leftMargin = DensityUtils.dpToPx(50.0).toInt()
            val topMargin = 0
            val rightMargin = DensityUtils.dpToPx(50.0).toInt()
            val bottomMargin = 0
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            addRule(RelativeLayout.ABOVE, 301)
        }
    }

    /**
     * The arrow hangs from the container's top with a top margin of the frame's bottom plus 10dp;
     * for example, a bottom of 600 with 20 px for 10dp puts its top edge at 620. The title goes
     * below the arrow (302) and the description below the title (300).
     */
    private fun layoutForBottom() {
        val rect = config.highlightFrame

        arrowView.layoutParams = RelativeLayout.LayoutParams(DensityUtils.dpToPx(35.0).toInt(), DensityUtils.dpToPx(62.0).toInt()).apply {
            val leftMargin = computeArrowX()
            val topMargin = rect.bottom.toInt() + DensityUtils.dpToPx(10.0).toInt()
            val rightMargin = 0
            val bottomMargin = 0
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        // This runs after computeArrowX, so it keeps the left-alignment horizontal flip and adds a
        // vertical one.
        arrowView.scaleX = if (config.alignment == Alignment.left) -1.0f else 1.0f
        arrowView.scaleY = -1.0f

        titleView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            val leftMargin = DensityUtils.dpToPx(50.0).toInt()
            val topMargin = DensityUtils.dpToPx(10.0).toInt()
            val rightMargin = DensityUtils.dpToPx(50.0).toInt()
            val bottomMargin = 0
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            addRule(RelativeLayout.BELOW, 302)
        }

        descriptionView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            val leftMargin = DensityUtils.dpToPx(50.0).toInt()
            val topMargin = DensityUtils.dpToPx(10.0).toInt()
            val rightMargin = DensityUtils.dpToPx(50.0).toInt()
            val bottomMargin = 0
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            addRule(RelativeLayout.BELOW, 300)
        }
    }

    private fun layoutViews() {
        // The close button is 20dp square, centred horizontally and 30dp below the container's top
        // in both placements.
        closeButton.layoutParams = RelativeLayout.LayoutParams(DensityUtils.dpToPx(20.0).toInt(), DensityUtils.dpToPx(20.0).toInt()).apply {
            val leftMargin = 0
            val topMargin = DensityUtils.dpToPx(30.0).toInt()
            val rightMargin = 0
            val bottomMargin = 0
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        // The when covers both VerticalPlacement values, so every config gets one of the two
        // layouts.
        when (config.position) {
            VerticalPlacement.top -> layoutForTop()
            VerticalPlacement.bottom -> layoutForBottom()
        }
    }

    private fun styleViews() {
        titleView.apply {
            // The ABOVE and BELOW rules in layoutForTop and layoutForBottom point at ids 300 to
            // 303, so any change to an id here must be matched there.
            id = 300
            text = config.title
            // getDimension returns pixels, hence the size is applied with COMPLEX_UNIT_PX.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.coach_mark_title_font_size))
            setTextColor(ContextCompat.getColor(context, R.color.White))
            // Adds 8dp of extra space between lines, with the line-height multiplier left at 1.
            setLineSpacing(DensityUtils.dpToPx(8.0).toFloat(), 1.0f)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        }

        descriptionView.apply {
            id = 301
            text = config.description
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.coach_mark_description_font_size))
            setTextColor(ContextCompat.getColor(context, R.color.secondary_color))
            setLineSpacing(DensityUtils.dpToPx(8.0).toFloat(), 1.0f)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        }

        arrowView.apply {
            id = 302
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.coach_mark_arrow))
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        closeButton.apply {
            id = 303
            setBackgroundResource(R.drawable.icon_close_light)
            scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    /**
     * Call build only once per instance: after the first call the children already have the
     * container as parent, and adding them again throws.
     */
    fun build(): RelativeLayout {
        container.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        container.setBackgroundColor(ContextCompat.getColor(context, R.color.Transparent))

        addChildViews()
        styleViews()
        layoutViews()

        return container
    }

    /**
     * Replaces any earlier click listener; with a null callback, clicks are still consumed but do
     * nothing.
     */
    fun setCloseListener(callback: (() -> Unit)?) {
        closeButton.setOnClickListener { callback?.invoke() }
    }

    /**
     * Fades the container to transparent over 300 ms without detaching it; CoachMarkManager
     * removes it when its own overlay fade ends.
     */
    fun fadeOut() {
        val duration = 300L

        container.animate()
            .alpha(0.0f)
            .setDuration(duration)
            .setListener(FadeOutListener())
    }

    fun fadeIn() {
        val duration = 300L

        container.animate()
            .alpha(1.0f)
            .setDuration(duration)
            .setListener(FadeInListener())
    }

    /**
     * Both listener classes only call the base implementation and add no behaviour at animation
     * end.
     */
    class FadeOutListener: AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
        }
    }

    class FadeInListener: AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
        }
    }
}
