package app.toolfilter

/**
 * A tool field that ToolsFilter.searchTools matches the search keyword against.
 */
enum class ToolField {
    toolDescription,
    category,
    responsibleUserName,
    homeLocation,
    beaconMajor,
    beaconMinor
}
