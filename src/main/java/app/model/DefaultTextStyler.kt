/*
 * Styles Android views from resource ids. updateTextView picks the color, size and line-spacing
 * resources for a TextStyle and passes them to applyTextStyle, which sets them on the TextView and
 * then adds color, bold and click spans to each occurrence of every highlighted substring.
 * updateView builds a new rectangle GradientDrawable with per-corner radii, a fill color and an
 * optional stroke, and sets it as the view's background. Every resource resolves through the
 * Context given at construction, so that context must stay valid for as long as the styler is
 * used.
 */
package app.model

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tortevio.vallevel.R

class DefaultTextStyler(
    private val context: Context
) : TextStyler {

    private fun applyTextStyle(
        textView: TextView,
        plainText: String,
        colorId: Int,
        textSizeId: Int,
        lineSpacingId: Int,
        highlightInfoList: List<HighlightedText>
    ) {
        textView.setTextColor(ContextCompat.getColor(context, colorId))
        // getDimension already returns pixels, so the size is set in px units to avoid scaling it
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(textSizeId))
        val lineSpacing = TypedValue()
        // The spacing resource is resolved as a float and used as the line-height multiplier, with
        // zero extra spacing added.
        context.resources.getValue(lineSpacingId, lineSpacing, true)
        textView.setLineSpacing(0f, lineSpacing.float)

        val highlightedText = SpannableStringBuilder(plainText)
        for (info in highlightInfoList) {
            var startIndex = 0
            // After each match the search resumes right at its end
            var searchFrom = 0
            // Each entry's matches are found left to right and never overlap, and an entry with
            // empty text is skipped entirely. For example, with text "a-b-a" and entry "a", the
            // loop marks 0..1 and then 4..5; the next indexOf from 5 returns -1 and the loop ends.
            while (startIndex >= 0 && startIndex < plainText.length && info.text.isNotEmpty()) {
                startIndex = plainText.indexOf(info.text, searchFrom)
                val endIndex = startIndex + info.text.length
                if (startIndex >= 0 && endIndex <= plainText.length) {
                    searchFrom = endIndex
                    // An entry without its own colorId takes the text's resolved color.
                    val color = ContextCompat.getColor(context, info.colorId ?: colorId)

                    info.action?.let { action ->
                        highlightedText.setSpan(object : ClickableSpan() {
                            override fun onClick(view: View) {
                                action()
                            }
                        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Without LinkMovementMethod, taps on a ClickableSpan would not reach
                        // onClick; it is set only when some match carries an action.
                        textView.movementMethod = LinkMovementMethod.getInstance()
                    }
                    // The color span is added to every match, whether or not that match is
                    // clickable.
                    highlightedText.setSpan(
                        ForegroundColorSpan(color),
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    if (info.shouldBold) {
                        highlightedText.setSpan(
                            StyleSpan(Typeface.BOLD),
                            startIndex,
                            endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }

        textView.text = highlightedText
    }

    override fun updateTextView(
        textView: TextView,
        type: TextStyle,
        text: String,
        highlightedTexts: List<HighlightedText>,
        colorId: Int?,
        isLighted: Boolean
    ) {
        // isLighted switches only the color, and both variants use the same size and spacing
        // resources.
        val (defaultColorId, textSizeId, lineSpacingId) = when (type) {
            TextStyle.title -> Triple(
                if (isLighted) R.color.standard_title_lighted_color else R.color.standard_title_color,
                R.dimen.standard_title_text_size,
                R.dimen.standard_title_text_line_spacing
            )
            TextStyle.subtitle -> Triple(
                if (isLighted) R.color.standard_subtitle_lighted_color else R.color.standard_subtitle_color,
                R.dimen.standard_subtitle_text_size,
                R.dimen.standard_subtitle_text_line_spacing
            )
            TextStyle.text -> Triple(
                if (isLighted) R.color.standard_text_lighted_color else R.color.standard_text_color,
                R.dimen.standard_text_text_size,
                R.dimen.standard_text_text_line_spacing
            )
            TextStyle.subtext -> Triple(
                if (isLighted) R.color.standard_subtext_lighted_color else R.color.standard_subtext_color,
                R.dimen.standard_subtext_text_size,
                R.dimen.standard_subtext_text_line_spacing
            )
        }

        // An explicit colorId replaces the style's default color and also becomes the fallback
        // color for highlights that have none of their own.
        applyTextStyle(
            textView = textView,
            plainText = text,
            colorId = colorId ?: defaultColorId,
            textSizeId = textSizeId,
            lineSpacingId = lineSpacingId,
            highlightInfoList = highlightedTexts,
        )
    }

    override fun updateView(
        view: View,
        backgroundColorId: Int,
        strokeColorId: Int?,
        strokeWidthId: Int?,
        cornerRadiusId: Int?,
        topLeftRound: Boolean,
        topRightRound: Boolean,
        bottomRightRound: Boolean,
        bottomLeftRound: Boolean
    ) {
        // A null cornerRadiusId falls back to the shared container radius.
        val cornerRadius = if (cornerRadiusId != null) {
            context.resources.getDimension(cornerRadiusId)
        } else {
            context.resources.getDimension(R.dimen.container_view_corner_radius)
        }

        val shape = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            // GradientDrawable takes x and y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left; for example, radius 8 with only the two top flags set
            // gives [8,8,8,8,0,0,0,0].
            cornerRadii = floatArrayOf(
                if (topLeftRound) cornerRadius else 0f,
                if (topLeftRound) cornerRadius else 0f,
                if (topRightRound) cornerRadius else 0f,
                if (topRightRound) cornerRadius else 0f,
                if (bottomRightRound) cornerRadius else 0f,
                if (bottomRightRound) cornerRadius else 0f,
                if (bottomLeftRound) cornerRadius else 0f,
                if (bottomLeftRound) cornerRadius else 0f
            )
            setColor(ContextCompat.getColor(context, backgroundColorId))

            // A stroke is drawn only when a color is given, so strokeWidthId alone has no effect.
            // The width is truncated to whole pixels, so 1.5 becomes 1.
            strokeColorId?.let {
                val strokeWidth = if (strokeWidthId != null) {
                    context.resources.getDimension(strokeWidthId)
                } else {
                    context.resources.getDimension(R.dimen.container_view_border_width)
                }
                setStroke(strokeWidth.toInt(), ContextCompat.getColor(context, it))
            }
        }

        // Each call installs a new drawable, replacing any earlier background.
        view.background = shape
    }

}
