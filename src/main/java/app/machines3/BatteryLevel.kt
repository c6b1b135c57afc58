/*
 * Seven ordered battery buckets, from value 0 for empty up to 6 for full.
 */
package app.machines3

enum class BatteryLevel(val value: Int) {
    batteryLevelEmpty(0),
    batteryLevel1(1),
    batteryLevel2(2),
    batteryLevel3(3),
    batteryLevel4(4),
    batteryLevel5(5),
    batteryLevelFull(6)
}
