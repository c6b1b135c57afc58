/*
 * Pairs each of three device states with a fixed string held in value.
 */
package app.di

enum class DeviceStatus(val value: String) {

    active("GetDoneDevicesUseCaseName"),
    waiting("GetWaitingDevicesUseCaseName"),
    replacePending("GetReplacePendingDevicesUseCaseName");
}
