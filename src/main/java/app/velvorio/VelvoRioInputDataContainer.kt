package app.velvorio

import java.util.Date

import com.google.gson.annotations.SerializedName

/**
 * Passed between screens as JSON by VelvoRioNavigator; monthDate may be null.
 */
data class VelvoRioInputDataContainer(@SerializedName("Date") val monthDate: Date?)
