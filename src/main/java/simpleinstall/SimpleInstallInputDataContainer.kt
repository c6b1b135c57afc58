/*
 * Bundles a Device, a registration number, a tip option and a suggest-driver flag that
 * SimpleInstallNavigation sends to NordeTorActivity as JSON.
 */
package simpleinstall

import app.device.Device
import com.google.gson.annotations.SerializedName

data class SimpleInstallInputDataContainer(
        @SerializedName("Device") val device: Device?,
        @SerializedName("PredefinedRegistrationNumber") val predefinedRegistrationNumber: String?,
        @SerializedName("DeviceTipViewDisplayOption") val deviceTipViewDisplayOption: TipDisplayOption,
        @SerializedName("ShouldSuggestSetAsDriver") val shouldSuggestSetAsDriver: Boolean
)
