/*
 * Gson-mapped tip message: nullable text plus a required, non-nullable list of highlighted spans.
 */
package tipinput

import app.model.HighlightedText
import com.google.gson.annotations.SerializedName

data class TipInputMessageDataContainer(
        @SerializedName("Message")
        val message: String?,

        @SerializedName("MessageHighlights")
        val messageHighlights: List<HighlightedText>
)
