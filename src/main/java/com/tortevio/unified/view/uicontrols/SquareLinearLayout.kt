/*
 * Measures this LinearLayout with the width spec on both axes, so an exact 300 px width gives an
 * exact 300 px height.
 */
package com.tortevio.unified.view.uicontrols

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class SquareLinearLayout(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
