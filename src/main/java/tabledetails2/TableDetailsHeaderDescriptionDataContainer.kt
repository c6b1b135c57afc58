/*
 * Header description text, possibly null, together with its list of highlights.
 */
package tabledetails2

import app.model.HighlightedText

data class TableDetailsHeaderDescriptionDataContainer(
    val headerDescription: String?,
    val headerDescriptionHighlights: List<HighlightedText>)
