/*
 * Declares how text and container views are styled, with defaults that give plain text without
 * highlights and a fully rounded background without a stroke.
 */
package app.model

import android.view.View
import android.widget.TextView

interface TextStyler {
    fun updateTextView(
        textView: TextView,
        type: TextStyle,
        text: String,
        highlightedTexts: List<HighlightedText> = listOf(),
        colorId: Int? = null,
        isLighted: Boolean = false
    )

    /**
     * The corner flags default to true, so callers switch off only the corners that should stay
     * square.
     */
    fun updateView(
        view: View,
        backgroundColorId: Int,
        strokeColorId: Int? = null,
        strokeWidthId: Int? = null,
        cornerRadiusId: Int? = null,
        topLeftRound: Boolean = true,
        topRightRound: Boolean = true,
        bottomRightRound: Boolean = true,
        bottomLeftRound: Boolean = true
    )
}
