/*
 * Callback receiving the tapped span together with its visit type and payload.
 */
package app.vehiclecontrol

import app.machines3.VisitType

interface SpanClickListener {
    fun onSpanClick(span: ActionSpan, type: VisitType, payload: Any?)
}
