/*
 * Holds a text and a highlighted text, both reassignable after creation.
 */
package driverlight.ui

data class DriverLightCheckoutDescriptionDataContainer(
    var text: String,
    var highlightedText: String,
)
