/*
 * Holds one private distance threshold of 1.0 and exposes no members.
 */
package app.toolfilter

internal class DistanceConfig {
    private val threshold = 1.0
}
