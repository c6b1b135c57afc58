/*
 * Builds one marker of a step indicator by inflating a layout into itself and keeping references
 * to its child views. The three show methods restyle the same child views as the current, an
 * upcoming or a passed step. Each one sets the background, shows either the number or the tick,
 * and sets text colours. The left and right line views are exposed for the caller to show or hide,
 * because none of the styling methods touches them.
 */
package app.steps

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds

class StepView(
    context: Context
) : FrameLayout(
    context
) {
    lateinit var stepView: View
    lateinit var stepTickPassedImageView: ImageView
    lateinit var stepNumberTextView: TextView
    lateinit var stepNameTextView: TextView
    lateinit var leftLineView: View
    lateinit var rightLineView: View

    init {
        // This runs during construction, so every lateinit field is set before any caller can read
        // it.
        initViews()
    }

    private fun initViews() {
        // Inflating with attachToRoot true adds the layout's views as children of this frame and
        // returns the frame, so the lookups below search those new children.
        val rootView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.steps_view, this, true)

        stepView = rootView.findViewById<RelativeLayout>(ViewIds.stepsView)
        stepTickPassedImageView = rootView.findViewById(ViewIds.stepIconImageView)
        stepNumberTextView = rootView.findViewById(ViewIds.stepNumberTextView)
        stepNameTextView = rootView.findViewById(ViewIds.stepNameTextView)
        leftLineView = rootView.findViewById(ViewIds.leftLineView)
        rightLineView = rootView.findViewById(ViewIds.rightLineView)
    }

    fun showCurrentStyle() {
        stepView.setBackgroundResource(R.drawable.step_view_background_current)
        stepNumberTextView.visibility = View.VISIBLE
        stepTickPassedImageView.visibility = View.GONE
        stepNumberTextView.setTextColor(ContextCompat.getColor(context, R.color.White))
        stepNameTextView.setTextColor(ContextCompat.getColor(context, R.color.OrangeColor))
    }

    fun showNextStyle() {
        stepView.setBackgroundResource(R.drawable.step_view_background_next)
        stepNumberTextView.visibility = View.VISIBLE
        stepTickPassedImageView.visibility = View.GONE

        stepNumberTextView.setTextColor(ContextCompat.getColor(context, R.color.Gray))
        stepNameTextView.setTextColor(ContextCompat.getColor(context, R.color.Gray))
    }

    fun showPassedStyle() {
        stepView.setBackgroundResource(R.drawable.step_view_background_passed)
        stepNumberTextView.visibility = View.GONE
        stepTickPassedImageView.visibility = View.VISIBLE
        // The number colour is left as it was, because the number view is hidden in this style.
        stepNameTextView.setTextColor(ContextCompat.getColor(context, R.color.OrangeColor))
    }
}
