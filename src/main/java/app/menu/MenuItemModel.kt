/*
 * Adapts a menu entry to the MapDrawableItem contract by exposing constructor values through the
 * interface's properties, replacing nulls only where the interface needs a non-null value.
 */
package app.menu

import app.map.MapDrawableItem

class MenuItemModel(private val itemId: Int,
                    private val lowerBound: Double?,
                    private val upperBound: Double?,
                    override val title: String,
                    private val description: String? = null,
                    private val style: Int,
                    private val badgeRes: Int? = null,
                    private val weight: Double? = null,
                    private val payload: Any? = null,
                    private val startIcon: Int? = null,
                    private val endIcon: Int? = null) : MapDrawableItem {

    override val tag: Any?
        get() = payload
    override val id: Int
        get() = itemId
    /**
     * A missing description becomes an empty string.
     */
    override val snippet: String
        get() = description ?: ""
    /**
     * Reads upperBound and falls back to 0.0 when it is absent; longitude likewise reads
     * lowerBound.
     */
    override val latitude: Double
        get() = upperBound ?: 0.0
    override val longitude: Double
        get() = lowerBound ?: 0.0
    override val iconRes: Int
        get() = style
    override val radius: Double?
        get() = weight
    /**
     * The colour slots pass startIcon and endIcon through unchanged, so null stays null.
     */
    override val strokeColor: Int?
        get() = startIcon
    override val fillColor: Int?
        get() = endIcon
    override val statusIcon: Int?
        get() = badgeRes
}
