package driverlight.ui

/**
 * The driver-light settings' check-out summary: the sentence [text] and the part of it that the screen
 * highlights, [highlightedText] (the check-out date, or what ends the check-in).
 */
data class CheckoutDescription(val text: String, val highlightedText: String)
