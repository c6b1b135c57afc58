/*
 * Names the machine-list fields a filter can target. Each constant carries its field name in
 * value, and its two methods give the value type and the comparison operator that go with that
 * field, so a caller builds a filter from one constant without separate tables. Both methods are
 * exhaustive when expressions, so adding a constant fails to compile until it is given a type and
 * an operator in each.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

enum class FilterField(val value: String) {
    @SerializedName("MachineId")
    machineId("MachineId"),

    @SerializedName("RegNumber")
    registrationNumber("RegNumber"),

    @SerializedName("MachineOpId")
    machineDescription("MachineOpId"),

    @SerializedName("MachineFamily")
    vehicleType("MachineFamily"),

    @SerializedName("VehicleStatus")
    vehicleStatus("VehicleStatus"),

    /**
     * These four flags share the SerializedName VehicleStatus, so Gson writes each of them as
     * VehicleStatus; only value keeps their own names, such as IsDamaged.
     */
    @SerializedName("VehicleStatus")
    vehicleStatusDetailsIsDamaged("IsDamaged"),

    @SerializedName("VehicleStatus")
    vehicleStatusDetailsIsDecommissioned("IsDecommissioned"),

    @SerializedName("VehicleStatus")
    vehicleStatusDetailsIsDeregistered("IsDeregistered"),

    @SerializedName("VehicleStatus")
    vehicleStatusDetailsIsInspectionDrivingBan("IsInspectionDrivingBun"),

    @SerializedName("DeviceStatus")
    deviceStatus("DeviceStatus"),

    @SerializedName("Manufacturer")
    manufacturer("Manufacturer"),

    @SerializedName("MachineModel")
    model("MachineModel"),

    @SerializedName("VehicleManagerId")
    fleetManagerId("VehicleManagerId"),

    @SerializedName("CompanyId")
    companyId("CompanyId"),

    @SerializedName("OwnerName")
    ownerCompany("OwnerName"),

    @SerializedName("RealOwnerName")
    realOwnerCompany("RealOwnerName");

    /**
     * Ids and status codes map to typeInt, the four status flags to typeBoolean and the remaining
     * text fields to typeString; no constant uses typeDate or typeDouble.
     */
    fun getFilterDataType(): FilterValueType {
        return when (this) {

            machineId -> FilterValueType.typeInt
            registrationNumber -> FilterValueType.typeString
            machineDescription -> FilterValueType.typeString
            vehicleType -> FilterValueType.typeString
            vehicleStatus -> FilterValueType.typeInt
            vehicleStatusDetailsIsDamaged -> FilterValueType.typeBoolean
            vehicleStatusDetailsIsDecommissioned -> FilterValueType.typeBoolean
            vehicleStatusDetailsIsDeregistered -> FilterValueType.typeBoolean
            vehicleStatusDetailsIsInspectionDrivingBan -> FilterValueType.typeBoolean
            deviceStatus -> FilterValueType.typeInt
            manufacturer -> FilterValueType.typeString
            model -> FilterValueType.typeString
            fleetManagerId -> FilterValueType.typeInt
            companyId -> FilterValueType.typeInt
            ownerCompany -> FilterValueType.typeString
            realOwnerCompany -> FilterValueType.typeString
        }
    }

    /**
     * Follows the data type: every typeString field is matched with contain, and every typeInt or
     * typeBoolean field with equal, e.g. manufacturer gives Contains and companyId gives EqualTo.
     */
    fun getFilterFunctionType(): FilterOperator {
        return when (this) {
            machineId -> FilterOperator.equal
            registrationNumber -> FilterOperator.contain
            machineDescription -> FilterOperator.contain
            vehicleType -> FilterOperator.contain
            vehicleStatus -> FilterOperator.equal
            vehicleStatusDetailsIsDamaged -> FilterOperator.equal
            vehicleStatusDetailsIsDecommissioned -> FilterOperator.equal
            vehicleStatusDetailsIsDeregistered -> FilterOperator.equal
            vehicleStatusDetailsIsInspectionDrivingBan -> FilterOperator.equal
            deviceStatus -> FilterOperator.equal
            manufacturer -> FilterOperator.contain
            model -> FilterOperator.contain
            fleetManagerId -> FilterOperator.equal
            companyId -> FilterOperator.equal
            ownerCompany -> FilterOperator.contain
            realOwnerCompany -> FilterOperator.contain
        }
    }
}
