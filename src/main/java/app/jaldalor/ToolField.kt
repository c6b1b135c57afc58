package app.jaldalor

/**
 * A tool field that JaldaLor.searchTools matches the search keyword against.
 */
enum class ToolField {
    toolDescription,
    category,
    responsibleUserName,
    homeLocation,
    beaconMajor,
    beaconMinor
}
