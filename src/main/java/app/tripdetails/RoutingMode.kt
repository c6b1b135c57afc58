/*
 * Two routing modes, regular and snapRoad; declaration order fixes their ordinals.
 */
package app.tripdetails

enum class RoutingMode {

    regular,
    snapRoad
}
