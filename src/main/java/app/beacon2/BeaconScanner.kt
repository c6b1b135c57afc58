package app.beacon2

/**
 * Interface for managing BLE beacon scanning.
 *
 * Provides a unified abstraction for beacon operations.
 */
interface BeaconScanner {
    /**
     * Configures beacon parsing and foreground service scanning.
     */
    fun start()

    /**
     * Checks if Bluetooth is enabled.
     *
     * @return true if Bluetooth is enabled
     */
    fun isBluetoothEnabled(): Boolean

    /**
     * Stops delivering ranged beacons of the given region to the delegates.
     *
     * @param uuidString Beacon UUID
     * @param major Major value for identification (optional)
     * @param minor Minor value for identification (optional)
     */
    fun stopRanging(
        uuidString: String,
        major: String?,
        minor: String?,
    )

    /**
     * Adds a scan delegate to receive beacon scan results.
     *
     * @param delegate Delegate to receive scan results
     */
    fun addDelegate(delegate: ScanDelegate)

    /**
     * Clears the detected beacons and restarts ranging for the given region,
     * delivering the results to the delegates.
     *
     * @param uuidString Beacon UUID
     * @param major Major value for identification (optional)
     * @param minor Minor value for identification (optional)
     */
    fun removeRegion(
        uuidString: String,
        major: String?,
        minor: String?,
    )

    /**
     * Removes a scan delegate.
     *
     * @param delegate Delegate to remove
     */
    fun removeDelegate(delegate: ScanDelegate)

    /**
     * Sets minimum interval between sightings for the same beacon.
     */
    fun setSightingWindow(windowMillis: Double)

    /**
     * Checks if device supports Bluetooth Low Energy.
     *
     * @return true if Bluetooth LE is supported
     */
    fun hasBluetoothLe(): Boolean

    /**
     * Starts monitoring and ranging for the given region and clears the detected beacons.
     *
     * @param uuidString Beacon UUID
     * @param major Major value for identification (optional)
     * @param minor Minor value for identification (optional)
     */
    fun addRegion(
        uuidString: String,
        major: String?,
        minor: String?,
    )
}
