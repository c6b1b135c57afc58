/*
 * Shows or hides a character counter under an input field. showLimit fills the localized pattern
 * with the clamped count and the limit, then colours the counter according to whether the limit is
 * reached.
 */
package charlimit

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import i18n.normalize
import com.tortevio.vallevel.R
import kotlin.math.min

class CharLimitHelper {
    companion object {
        /**
         * Uses GONE rather than INVISIBLE, so the counter takes no layout space while hidden.
         */
        fun hideLimit(limitTextView: TextView) {
            limitTextView.visibility = View.GONE
        }

        fun showLimit(context: Context,
                      limitTextView: TextView,
                      currentLength: Int,
                      maxLength: Int,
                      additional: String = "") {
            limitTextView.visibility = View.VISIBLE
            // Any non-empty extra text is added after one space to the localized pattern, so it
            // becomes part of the format string.
            val pattern = if (additional != "") normalize("limit_characters") + " " + additional
                            else normalize("limit_characters")
            // The count is capped at maxLength, so 150 typed against 140 displays 140 and 140.
            val signsText = String.format(pattern, min(currentLength, maxLength),
                maxLength)
            limitTextView.text = signsText

            // Equality already counts as reached: 140 of 140 gets the highlighted colour.
            if (currentLength >= maxLength) {
                limitTextView.setTextColor(
                    ContextCompat.getColor(context, R.color.info_edit_text_limit_text_highlighted_color)
                )
            } else {
                limitTextView.setTextColor(
                    ContextCompat.getColor(context, R.color.info_edit_text_limit_text_color)
                )
            }

        }
    }
}
