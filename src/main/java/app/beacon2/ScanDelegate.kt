package app.beacon2

/**
 * Interface for receiving beacon scanning callbacks.
 *
 * Implementations receive the currently detected beacons
 * whenever ranging results are updated.
 */
interface ScanDelegate {
    /**
     * Called when beacons are scanned or updated.
     *
     * @param scanner The beacon scanner that triggered the callback
     * @param beacons List of discovered beacon items
     */
    fun onBeaconsScanned(scanner: BeaconScanner, beacons: List<BeaconItem>)
}
