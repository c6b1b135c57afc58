/*
 * Makes a stretch of text tappable: a tap passes this span, its visit type and its payload to the
 * listener. The text is drawn in the given color resource on a transparent background, in the
 * normal default typeface and without the usual link underline.
 */
package app.vehiclecontrol

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import app.machines3.VisitType
import com.tortevio.vallevel.R

class ActionSpan(
    private val context: Context,
    private val colorRes: Int,
    private val itemType: VisitType,
    private val payload: Any?,
    private val listener: SpanClickListener?
) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        // With a null listener the tap is silently ignored.
        listener?.onSpanClick(this, itemType, payload)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.bgColor = ContextCompat.getColor(context, R.color.Transparent)
        ds.color = ContextCompat.getColor(context, colorRes)
        ds.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        ds.isUnderlineText = false
    }
}
