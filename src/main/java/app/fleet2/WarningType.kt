/*
 * Lists warning kinds as the codes -1 to 24, which Gson matches on the annotated numbers. A code
 * outside that range deserializes to null through Gson's enum adapter.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class WarningType(val value: Int) {
    @SerializedName("-1") unspecified(-1),
    @SerializedName("0") importTodo(0),
    @SerializedName("1") leasingPeriodEnds(1),
    @SerializedName("2") tireChangeAlert(2),
    @SerializedName("3") leasingPeriodHasEnded(3),
    /**
     * AlertType also has a deviceUnplugged constant, but it is keyed by the string
     * DeviceUnplugged, so the two enums share no wire form and cannot be mapped by value.
     */
    @SerializedName("4") deviceUnplugged(4),
    @SerializedName("5") leasingDistanceOverUse(5),
    @SerializedName("6") leasingDistanceUnderUse(6),
    @SerializedName("7") vehicleLowUsage(7),
    @SerializedName("8") refuelingTankOverfilled(8),
    @SerializedName("9") deviceNoCommunication(9),
    @SerializedName("10") unclearValleVel(10),
    @SerializedName("11") serviceSetup(11),
    @SerializedName("12") reportedAccident(12),
    @SerializedName("13") lowVehicleBatteryLevel(13),
    @SerializedName("14") dashboardAlarm(14),
    @SerializedName("15") vehicleMissingInfo(15),
    /**
     * Inspection codes are 16, 17, 19 and 21, and service codes are 11 and 22 to 24. Neither group
     * forms one contiguous range, so a range check cannot select either of them.
     */
    @SerializedName("16") inspectionDrivingBanBecauseOfInspection(16),
    @SerializedName("17") inspectionNeededBookInspection(17),
    @SerializedName("18") vehicleDisposed(18),
    @SerializedName("19") inspectionDrivingBanBecauseOfTimePassed(19),
    @SerializedName("20") newCompany(20),
    @SerializedName("21") inspectionRemarkAtInspection(21),
    @SerializedName("22") serviceNeededByRemarkAtInspectionWithoutRebooking(22),
    @SerializedName("23") serviceNeededBookService(23),
    @SerializedName("24") serviceNotReportedService(24),
}
