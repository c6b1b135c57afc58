/*
 * Rebuilds a row of step markers from a list of titled items, with one StepView per item, numbered
 * from 1. A single pass keeps two pieces of state. The previous marker lets the connecting lines
 * between neighbours be switched on, and a flag records whether the current step has been reached
 * yet.
 */
package app.steps

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.machines3.TitleHolder

class StepsViews {
    companion object {
        fun populateSteps(context: Context,
                          stepsContainerLayout: LinearLayout, stepItemsList: List<TitleHolder>,
                          isCurrentStep: (TitleHolder) -> Boolean) {
            stepsContainerLayout.removeAllViews()

            // This stays false until the predicate matches. If no item matches, every step is
            // styled as passed.
            var isCurrentStepReached = false
            var previousView: StepView? = null


            stepItemsList.forEachIndexed { index, stepItem ->
                val stepView = StepView(context)
                stepView.stepNumberTextView.text = (index + 1).toString()
                stepView.stepNameTextView.text = stepItem.title

                if (previousView == null) {
                    stepView.leftLineView.visibility = View.INVISIBLE
                } else {
                    stepView.leftLineView.visibility = View.VISIBLE
                }

                stepView.rightLineView.visibility = View.INVISIBLE

                // Each new marker turns on the previous marker's right line, so only the last one
                // keeps its right line hidden. With three items, the first has no left line and
                // the third has no right line.
                previousView?.rightLineView?.visibility = View.VISIBLE

                // Steps before the current one are shown as passed, steps after it as upcoming
                if (isCurrentStep(stepItem)) {
                    // If several items match, each of them gets the current style.
                    isCurrentStepReached = true

                    stepView.showCurrentStyle()
                } else {
                    if (isCurrentStepReached) {
                        stepView.showNextStyle()
                    } else {
                        stepView.showPassedStyle()
                    }
                }

                // A weight of 1 on every marker makes them share the container's spare space
                // equally.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)

                stepView.layoutParams = layoutParams

                stepsContainerLayout.addView(stepView)

                previousView = stepView
            }
        }
    }
}
