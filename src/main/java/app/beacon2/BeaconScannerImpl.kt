/*
 * Ranges iBeacon-style BLE beacons through AltBeacon's BeaconManager and turns sightings into
 * delegate callbacks and position-update actions. addRegion starts monitoring and ranging and
 * attaches clearData, so each ranging batch goes to onRange, which throttles per beacon, handles
 * unsupported actions at once and queues the rest until startScanning gets a location from
 * LocationProvider. startDateCheckObserver re-attaches clearData and restarts ranging for the last
 * added region whenever that region is entered. removeRegion and stopRanging attach and detach
 * beaconsObserver instead, which merges results into beaconList, expires old entries and sends
 * BeaconItem lists to every delegate. start sets the parser layout, scan periods and the
 * foreground-service notification.
 */
package app.beacon2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.Observer
import app.i18n.normalize
import org.altbeacon.beacon.Identifier
import location.LocationProvider
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.Region
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * LiveData observers added with observeForever run on the main thread, and the location
 * subscription observes on it too, so queue, beaconList and lastSightingByBeacon are reached from
 * the main thread in these paths.
 */
class BeaconScannerImpl(context: Context) : KoinComponent, BeaconScanner {
    private val appContext = context
    private var sightingWindowMillis = 60_000.0
    private val TAG = "DefaultBeaconManager"
    /**
     * getInstanceForApplication returns the process-wide manager, so the parser and period
     * settings made in start apply to every user of it.
     */
    private val beaconManager = BeaconManager.getInstanceForApplication(appContext)
    private val locationProvider: LocationProvider by inject()
    private val beaconUpdater = BeaconUpdater()
    private val delegates = mutableListOf<ScanDelegate>()
    private val beaconList: MutableList<Beacon> = mutableListOf()
    /**
     * Actions that wait for a location; onRange fills it, and each location emission or error of
     * the subscription empties it.
     */
    private val queue = mutableListOf<BeaconActionItem>()
    private var beaconMonitoringRegion: Region? = null
    /**
     * Keyed by beaconKey and holding epoch milliseconds; entries are only overwritten, never
     * removed, in this class.
     */
    private val lastSightingByBeacon: MutableMap<String, Long> = mutableMapOf()
    /**
     * Milliseconds a beacon may go undetected before updateDetectedBeacons drops it from
     * beaconList.
     */
    private var beaconExpirationDuration = 60000L
    private val startDateCheckObserver =
        Observer<Int> { state ->
            Log.i(TAG, "DidMonitorBeacon did enter region: $state, beaconMonitoringRegion: $beaconMonitoringRegion")
            // Only state 1 (MonitorNotifier.INSIDE in AltBeacon) restarts ranging; exits and other
            // states are ignored.
            if (state != 1) {
                return@Observer
            }
            beaconMonitoringRegion?.let {
                // LiveData ignores an observeForever call for an observer already attached to it,
                // so repeated entries do not register clearData twice.
                beaconManager.getRegionViewModel(it).rangedBeacons.observeForever(clearData)
                beaconManager.startRangingBeacons(it)
            }
        }
    private var scanSubscription : Disposable? = null
    /**
     * True from subscribe until the subscription ends, so onRange does not restart a subscription
     * that is still open.
     */
    private var scanPaused = false
    private fun startScanning() {
        // Disposing the previous subscription runs its doFinally, resetting scanPaused before the
        // new one sets it again.
        scanSubscription?.dispose()
        val disposable =getScanner().renewLocationSubject().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                scanPaused = true
            }
            .doFinally {
                scanPaused = false
            }
            .subscribe(
                { location ->
                    queue.forEach { action: BeaconActionItem ->
                        beaconUpdater.handleAction(
                            action,
                            location
                        ) {}
                    }
                    queue.clear()
                },
                { _ -> queue.clear() },
            )
        scanSubscription= disposable
        // Called after subscribing, so the subscription is already in place when the location
        // request is made.
        getScanner().requestLocation()
    }
    @Suppress("DEPRECATION")
    private val beaconsObserver =
        Observer<Collection<Beacon>> { beacons ->
            updateDetectedBeacons(beacons)
            // Maps the whole merged beaconList, not only the current batch, so delegates also get
            // beacons seen in earlier batches that have not expired.
            val items = beaconList.map { beacon: Beacon -> BeaconItem(beacon.id1.toString(), beacon.id2.toInt(), beacon.id3.toInt(), beacon.distance, parseBatteryLevel(beacon)) }
            delegates.forEach { delegate ->
                delegate.onBeaconsScanned(this@BeaconScannerImpl, items)
            }
        }
    private fun onRange(t: Collection<Beacon>?)  {
           t?.let {
               // Set only when a supported action was queued, so batches of throttled or
               // unsupported beacons never start a location request.
               var shouldFlushQueue = false
               t.forEach { beacon ->
                   val now = Date()
                   val currentTime = now.time
                   val beaconKeyId = beaconKey(beacon)
                   val lastSightingTime = lastSightingByBeacon[beaconKeyId]
                   // Only a beacon with nonzero rssi that was never seen, or last recorded more
                   // than sightingWindowMillis ago, makes an action. With a 60000 window and a
                   // last sighting at 10000, a sighting at 65000 is skipped and one at 70001 is
                   // taken. The time is stored before the support check, so unsupported beacons
                   // are throttled too.
                   if (beacon.rssi != 0 &&
                       (lastSightingTime == null || currentTime - lastSightingTime > sightingWindowMillis)
                   ) {
                       lastSightingByBeacon[beaconKeyId] = currentTime
                       val batteryLevel = parseBatteryLevel(beacon)
                       val action = BeaconActionItem(
                           uuidString = beacon.id1.toString(),
                           major = beacon.id2.toInt(),
                           minor = beacon.id3.toInt(),
                           rssi = beacon.rssi,
                           batteryLevel = batteryLevel,
                           type = BeaconActionType.updateBeaconPosition,
                           date = now,
                       )
                       // Unsupported actions bypass the queue and are handled right away with no
                       // location.
                       if (!beaconUpdater.isSupported(action)) {
                           beaconUpdater.handleAction(action, null, null)
                           return@forEach
                       }
                       queue.add(action)
                       shouldFlushQueue = true
                   }
               }
               // While scanPaused is true a subscription is open, so new actions wait in queue
               // instead of restarting it.
               if (shouldFlushQueue && !scanPaused) {
                   startScanning()
               }
           }
    }
    // The second data field holds the battery level when the first one, in hex, starts with "F18".
    private fun parseBatteryLevel(bearing: Beacon): Int? {
        // Long.toString(16) gives lowercase digits, which is why the prefix test ignores case. A
        // second field of 85 becomes "55" and parses back to 85, so the level is the field's
        // value.
        val parsedFunction: Long? =  if (bearing.dataFields.size < 2) null else {
            val firstUInt32 = (bearing.dataFields[0] as Long).toString(16)
            if (firstUInt32.startsWith("F18", ignoreCase = true)) {
                val secondUInt32 = (bearing.dataFields[1] as Long).toString(16)
                secondUInt32.toLong(16)
            } else {
                null
            }
        }
        // toInt keeps only the low 32 bits of the Long.
        return parsedFunction?.toInt()
    }
    private fun getScanner() =
        locationProvider
    @Suppress("DEPRECATION")
    private val clearData =
        Observer<Collection<Beacon>> { beacons ->
            onRange(beacons)
        }
    /**
     * Merges a ranging batch into beaconList: each beacon replaces every entry equal to it under
     * Beacon.equals, or is appended if none matches, and expired entries are then removed.
     */
    private fun updateDetectedBeacons(range: Collection<Beacon>?) {
        range?.let {
            // Taken once before merging, so every entry is aged against the same instant.
            val expirationDate = Date()
            val beaconsIterator = range.iterator()

            for (beacon in beaconsIterator) {
                val beaconListIterator = beaconList.iterator()
                var update = false
                var index = 0
                while (beaconListIterator.hasNext()) {
                    if (beaconListIterator.next() == beacon) {
                        beaconList[index] = beacon
                        update = true
                    }
                    index++
                }
                if (!update) {
                    beaconList.add(beacon)
                }
            }

            // Drop beacons not seen within the expiration duration
            if (beaconList.isNotEmpty()) {
                // An entry goes when lastCycleDetectionTimestamp is more than beaconExpirationDuration before now. With
                // now at 200000 and lastCycleDetectionTimestamp at 130000, the gap of 70000 exceeds 60000, so it is
                // removed.
                beaconList.removeAll { t: Beacon ->
                    expirationDate.time - t.lastCycleDetectionTimestamp > beaconExpirationDuration
                }
            }
        }
    }

    /**
     * A beacon with id2 10 and id3 3 gets the key "<id1>:10:3", so sightings are throttled per
     * full identifier triple.
     */
    private fun beaconKey(beacon: Beacon): String =
        buildBeaconKey(
            namespace = beacon.id1.toString(),
            instance = beacon.id2.toInt(),
            binding = beacon.id3.toInt(),
        )

    private fun buildBeaconKey(
        namespace: String,
        instance: Int,
        binding: Int,
    ): String = "$namespace:$instance:$binding"

    private fun beaconIdentifier(
        uuid: String,
        major: String?,
        minor: String?,
    ): Region {
        // The UUID string doubles as the region's unique id, so regions for one UUID with
        // different major or minor share that id; a null major or minor leaves that identifier
        // null, which AltBeacon treats as matching any value.
        return Region(
            uuid,
            Identifier.parse(uuid),
            major?.let{ major -> Identifier.parse(major) },
            minor?.let{ minor -> Identifier.parse(minor) }
        )
    }
    /**
     * Read on each onRange comparison, so a new window applies from the next ranging batch.
     */
    override fun setSightingWindow(windowMillis: Double) {
        sightingWindowMillis = windowMillis
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, which yields false.
     */
    override fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    override fun hasBluetoothLe(): Boolean {
        val hasBle = appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
            && appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

        return hasBle
    }

    /**
     * Existing observers are removed before re-adding, and beaconMonitoringRegion is set last, so
     * startDateCheckObserver acts on the most recently added region after later entries.
     */
    @Suppress("DEPRECATION")
    override fun addRegion(
        uuidString: String,
        major: String?,
        minor: String?,
    ) {
        val identifier = beaconIdentifier(uuidString, major, minor)
        identifier.let {
            beaconManager.getRegionViewModel(it).regionState.removeObserver(startDateCheckObserver)
            beaconManager.getRegionViewModel(it).rangedBeacons.removeObserver(clearData)
            beaconList.clear()
            beaconManager.getRegionViewModel(it).regionState.observeForever(
                startDateCheckObserver,
            )
            beaconManager.startMonitoring(it)
            beaconManager.getRegionViewModel(it).rangedBeacons.observeForever(
                clearData,
            )
            beaconManager.startRangingBeacons(it)
            beaconMonitoringRegion = it
        }
    }

    /**
     * Attaches beaconsObserver and starts ranging for the region; monitoring and clearData stay as
     * addRegion left them.
     */
    @Suppress("DEPRECATION")
    override fun removeRegion(
        uuidString: String,
        major: String?,
        minor: String?,
    ) {
        val identifier = beaconIdentifier(uuidString, major, minor)
        identifier.let {
            beaconManager.getRegionViewModel(it).rangedBeacons.removeObserver(beaconsObserver)
            beaconList.clear()
            beaconManager.getRegionViewModel(it).rangedBeacons.observeForever(
                beaconsObserver,
            )
            beaconManager.startRangingBeacons(it)
        }
    }

    /**
     * Only detaches beaconsObserver; ranging keeps running in BeaconManager and clearData still
     * feeds onRange.
     */
    @Suppress("DEPRECATION")
    override fun stopRanging(
        uuidString: String,
        major: String?,
        minor: String?,
    ) {
        val identifier = beaconIdentifier(uuidString, major, minor)
        identifier.let {
            beaconManager.getRegionViewModel(it).rangedBeacons.removeObserver(beaconsObserver)
        }
    }

    override fun addDelegate(delegate: ScanDelegate) {
        // The same delegate can be added twice and is then called twice per batch.
        this.delegates.add(delegate)
    }

    override fun removeDelegate(delegate: ScanDelegate) {
        // MutableList.remove takes out only the first matching entry.
        this.delegates.remove(delegate)
    }

    override fun start() {
        // Clearing first leaves this layout as the only parser.
        beaconManager.beaconParsers.clear()
        beaconManager.beaconParsers.add(
            BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:27-28,d:29-29"),
        )
        // An 800 ms scan with a 0 ms pause keeps foreground scanning continuous.
        beaconManager.setForegroundScanPeriod(foregroundScanMillis)
        beaconManager.setForegroundBetweenScanPeriod(foregroundBetweenMillis)
        val notification =
                androidx.core.app.NotificationCompat
                .Builder(appContext, channelId)
                .setContentTitle(normalize("tools_scanning_notification_title"))
                .setSmallIcon(com.tortevio.vallevel.R.mipmap.ic_notification)
                .setColor(androidx.core.content.ContextCompat.getColor(appContext, com.tortevio.vallevel.R.color.app_icon_background_color))
        // Notification channels exist only from Android O on; earlier versions use the builder
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = normalize("tools_scanning_notification_title")
            val description = normalize("tools_scanning_notification_channel_description")
            val importance = NotificationManager.IMPORTANCE_MIN
            val channel = NotificationChannel(channelId, name, importance)
            channel.description = description
            channel.setShowBadge(false)
            val notificationManager =
                appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            notification.setChannelId(channel.id)
        }
        // The second argument is the notification id AltBeacon gives the foreground service, here
        // sampleDelay.
        beaconManager.enableForegroundServiceScanning(notification.build(), sampleDelay)
        // Scheduled scan jobs are turned off so scanning runs in the foreground service enabled
        // above.
        beaconManager.setEnableScheduledScanJobs(false)
        beaconManager.setBackgroundScanPeriod(backgroundScanMillis)
        beaconManager.setBackgroundBetweenScanPeriod(backgroundBetweenMillis)
        beaconManager.setEnableScheduledScanJobs(false)
        beaconManager.setBackgroundScanPeriod(backgroundScanMillis)
        beaconManager.setBackgroundBetweenScanPeriod(backgroundBetweenMillis)
    }
    /**
     * Period values are in milliseconds.
     */
    companion object {
        val channelId = "ToolsScanning"
        const val sampleDelay = 500
        val foregroundScanMillis: Long = 800
        val foregroundBetweenMillis: Long = 0
        val backgroundScanMillis: Long = 800
        val backgroundBetweenMillis: Long = 0
    }
}
