package app.passage

import app.fleet2.TaxPassage
import app.journal.entity.Trip
import ww.c_2

/**
 * Data object holder for the passage details input
 *
 * @property trip trip
 * @property passage congestion tax passage
 * @property isPassageNew flag if passage is new
 * */
data class PassageDetailsInputDataContainer(
    @c_2("Trip")  val trip: Trip,
    @c_2("KPassage")  val passage: TaxPassage,
    @c_2("IsPassageNew")  val isPassageNew: Boolean
)
