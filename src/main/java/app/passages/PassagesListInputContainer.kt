/*
 * Trip and edit flag, serialized by Gson under the keys Trip and IsEditable.
 */
package app.passages

import app.journal.entity.Trip
import com.google.gson.annotations.SerializedName

data class PassagesListInputContainer(@SerializedName("Trip") val trip: Trip, @SerializedName("IsEditable") val isEditable: Boolean)
