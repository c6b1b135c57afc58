package app.machines3

import ww.c_2

/**
 * Annotation strings mirror each numeric value; none is code 0.
 */
enum class DeviceErrorCode(val value: Int) {
    @c_2("0") none(0),
    @c_2("1") deviceUnplugged(1),
    @c_2("2") deviceUnpluggedAndLostCommunication(2),
    @c_2("3") deviceLostCommunication(3),
    @c_2("4") deviceNeverCommunicated(4),
    @c_2("5") deviceNotInstalled(5)
}
