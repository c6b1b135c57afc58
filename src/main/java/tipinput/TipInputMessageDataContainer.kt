package tipinput

import app.model.HighlightedText
import ww.c_2

/**
 * The message may be null, but the highlight list is declared non-null.
 */
data class TipInputMessageDataContainer(
        @c_2("Message")
        val message: String?,

        @c_2("MessageHighlights")
        val messageHighlights: List<HighlightedText>
)
