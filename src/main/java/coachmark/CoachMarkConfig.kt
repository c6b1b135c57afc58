/*
 * Carries one coach mark's text, highlight rectangle, corner radius and placement, read by
 * CoachMarkManager, CoachMarkView and OverlayView.
 */
package coachmark

import android.graphics.RectF

class CoachMarkConfig {
    var targetId: Int? = null
    var title: String = ""
    var description: String = ""
    var highlightFrame: RectF = RectF()
    var highlightCornerRadius: Double = 5.0
    var position: VerticalPlacement = VerticalPlacement.top
    var alignment: Alignment = Alignment.center
}
