/*
 * Finds a cell's child layouts by id once, at construction; the properties are non-null, so a view
 * missing any of these ids makes construction throw.
 */
package app.mapoverlay2

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import com.tortevio.unified.ViewIds

open class CellHolder(private val view: View) {
    val contentLayout: LinearLayout = view.findViewById(ViewIds.contentLayout)
    private val parentLayout: LinearLayout = view.findViewById(ViewIds.parentLayout)
    val motionLayout: MotionLayout = view.findViewById(ViewIds.currentCellMotionLayout)
}
