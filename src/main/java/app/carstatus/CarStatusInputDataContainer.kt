package app.carstatus

import java.util.Date

import com.google.gson.annotations.SerializedName

/**
 * Passed between screens as JSON by CarStatusNavigator; monthDate may be null.
 */
data class CarStatusInputDataContainer(@SerializedName("Date") val monthDate: Date?)
