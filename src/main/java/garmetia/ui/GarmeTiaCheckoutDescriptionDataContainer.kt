package garmetia.ui

/**
 * Both fields are var, so equals and hashCode change if either one is edited.
 */
data class GarmeTiaCheckoutDescriptionDataContainer(
    var text: String,
    var highlightedText: String,
)
