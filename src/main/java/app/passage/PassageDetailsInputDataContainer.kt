package app.passage

import app.fleet2.TaxPassage
import app.journal.entity.Trip
import com.google.gson.annotations.SerializedName

/**
 * Data object holder for the passage details input
 *
 * @property trip trip
 * @property passage congestion tax passage
 * @property isPassageNew flag if passage is new
 * */
data class PassageDetailsInputDataContainer(
    @SerializedName("Trip")  val trip: Trip,
    @SerializedName("KPassage")  val passage: TaxPassage,
    @SerializedName("IsPassageNew")  val isPassageNew: Boolean
)
