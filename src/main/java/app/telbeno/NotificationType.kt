/*
 * Notification kinds whose type codes run from 0 to 6, equal to each constant's ordinal.
 */
package app.telbeno

enum class NotificationType constructor(val type: Int) {
    calibrationRequiredByUnplugged(0),
    deviceNeverCommunicated(1),
    deviceUnplugged(2),
    hasDrivingBan(3),
    oemOdometerVerification(4),
    btRfidFenviLin(5),
    deviceNotInstalled(6);

}
