/*
 * Draws a two-part bar whose left and right children share the width in proportion to a progress
 * value, with a separator between them. Inflation in init fills the three child views. Every later
 * change to progress redraws through updateLayout, which clamps the value and asks the injected
 * TextStyler to color and round each part. setColors only stores the left, right and default
 * resource ids, so they show at the next progress assignment; the separator color is applied at
 * once.
 */
package com.tortevio.unified.view.uicontrols.horizontalprogressbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.model.TextStyler
import com.tortevio.vallevel.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HorizontalProgressBarView(context: Context, attributeSet: AttributeSet?): LinearLayout(context, attributeSet), KoinComponent {

    /**
     * Null means no progress: the children are hidden and the whole view takes the default color.
     * A value set before inflation finishes is only stored.
     */
    var progress: Float? = null
        set(value) {
            field = value
            if(initialized)
                updateLayout()
        }

    /**
     * Keeps updateLayout away from the lateinit child views until initViews has assigned them.
     */
    private var initialized = false
    private var defaultColor: Int? = null
    private var leftColor: Int? = null
    private var rightColor: Int? = null
    private val appTheme: TextStyler by inject()

    private lateinit var leftLayout: View
    private lateinit var separatorLayout: View
    private lateinit var rightLayout: View

    init{
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.horizontal_progress_bar, this).also {
            leftLayout = it.findViewById(R.id.leftProgressLayout)
            separatorLayout = it.findViewById(R.id.separatorProgressLayout)
            rightLayout = it.findViewById(R.id.rightProgressLayout)
        }
        initialized = true
        updateLayout()
    }

    private fun updateLayout() {

        // Values outside 0..1 are clamped, so 1.4 draws as 1 and -0.2 as 0.
        progress?.also {
            var realProgress = it
            if(realProgress < 0)
                realProgress = 0f
            if(realProgress > 1)
                realProgress = 1f
            leftLayout.visibility = View.VISIBLE
            rightLayout.visibility = View.VISIBLE
            // At either end only one side has width, so the separator is hidden and that side is
            // styled alone. At 0 the left part gets weight 0 and takes no space even though it
            // stays visible.
            if(realProgress == 0.toFloat()) {
                separatorLayout.visibility = View.GONE
                appTheme.updateView(
                    view = rightLayout,
                    backgroundColorId = rightColor ?: R.color.Transparent,
                    strokeColorId = rightColor,
                    cornerRadiusId = R.dimen.horizontal_progress_bar_radius
                )
            }
            else if(realProgress == 1.toFloat()){
                separatorLayout.visibility = View.GONE
                appTheme.updateView(
                    view = leftLayout,
                    backgroundColorId = leftColor ?: R.color.Transparent,
                    strokeColorId = leftColor,
                    cornerRadiusId = R.dimen.horizontal_progress_bar_radius
                )
            } else {
                // Between the ends both parts are shown, each rounded only on its outer corners so
                // the two meet square at the separator.
                separatorLayout.visibility = View.VISIBLE
                appTheme.updateView(
                    view = leftLayout,
                    backgroundColorId = leftColor ?: R.color.Transparent,
                    strokeColorId = leftColor,
                    cornerRadiusId = R.dimen.horizontal_progress_bar_radius,
                    topLeftRound = true,
                    topRightRound = false,
                    bottomRightRound = false,
                    bottomLeftRound = true
                )
                appTheme.updateView(
                    view = rightLayout,
                    backgroundColorId = rightColor ?: R.color.Transparent,
                    strokeColorId = rightColor,
                    cornerRadiusId = R.dimen.horizontal_progress_bar_radius,
                    topLeftRound = false,
                    topRightRound = true,
                    bottomRightRound = true,
                    bottomLeftRound = false
                )
            }
            // Width 0 with weights lets the layout split the space: progress 0.3 gives the left
            // part 0.3 of the width and the right part 0.7.
            leftLayout.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, realProgress)
            rightLayout.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f - realProgress)
            return
        }
        // With no progress all three children disappear and the view itself carries the default
        // background.
        leftLayout.visibility = View.GONE
        rightLayout.visibility = View.GONE
        separatorLayout.visibility = View.GONE
        appTheme.updateView(
            view = this,
            backgroundColorId = defaultColor ?: R.color.Transparent,
            strokeColorId = defaultColor,
            cornerRadiusId = R.dimen.horizontal_progress_bar_radius,
        )
    }

    /**
     * All four arguments are color resource ids. The separator id is resolved through
     * ContextCompat, and the others are passed as ids to TextStyler.
     */
    fun setColors(defaultColor: Int, leftColor: Int, rightColor: Int, separatorColor: Int){
        this.defaultColor = defaultColor
        this.leftColor = leftColor
        this.rightColor = rightColor
        separatorLayout.setBackgroundColor(ContextCompat.getColor(context, separatorColor))
    }
}
