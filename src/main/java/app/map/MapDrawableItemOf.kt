package app.map

/**
 * A plain map marker at one position, built by name as the accident report's map row builds it
 * (ReportedAccidentViewModel.onPlaceSelected): the address is its title, mapIcon its icon.
 */
fun MapDrawableItem(itemId: Int, latitude: Double, longitude: Double, address: String, mapIcon: Int): MapDrawableItem =
    object : MapDrawableItem {
        override val id: Int = itemId
        override val latitude: Double = latitude
        override val longitude: Double = longitude
        override val title: String = address
        override val snippet: String = ""
        override val iconRes: Int = mapIcon
        override val statusIcon: Int? = null
        override val strokeColor: Int? = null
        override val fillColor: Int? = null
        override val radius: Double? = null
        override val tag: Any? = null
    }
