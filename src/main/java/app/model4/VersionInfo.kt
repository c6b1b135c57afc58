/*
 * Holds the latest and the minimum required app versions as major, minor and maintenance numbers,
 * plus a download URL. These default to zeros and an empty string when their keys are absent.
 */
package app.model4

import com.google.gson.annotations.SerializedName

class VersionInfo {
    @SerializedName("LatestMajor")
    val latestMajor: Int = 0
    @SerializedName("LatestMinor")
    val latestMinor: Int = 0
    @SerializedName("LatestMaintenance")
    val latestMaintenance: Int = 0

    @SerializedName("RequiredMajor")
    val requiredMajor: Int = 0
    @SerializedName("RequiredMinor")
    val requiredMinor: Int = 0
    @SerializedName("RequiredMaintenance")
    val requiredMaintenance: Int = 0

    @SerializedName("LatestDownloadUrl")
    val latestDownloadUrl: String = String()
}
