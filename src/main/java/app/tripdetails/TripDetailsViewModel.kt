/*
 * Holds the trip, its passages list and the chosen intention as SingleLiveEvent holders. Each
 * setter pushes a new value into its private holder, and each getter hands that same holder to
 * observers.
 */
package app.tripdetails

import androidx.lifecycle.ViewModel
import app.fleet2.TaxPassage
import app.journal.entity.ProjectInfo
import app.util.SingleLiveEvent

class TripDetailsViewModel : ViewModel() {

    private val trip: SingleLiveEvent<ProjectInfo> = SingleLiveEvent()

    private val passagesList: SingleLiveEvent<List<TaxPassage>> = SingleLiveEvent()

    private val intention: SingleLiveEvent<String> = SingleLiveEvent()

    fun getIntention(): SingleLiveEvent<String> {
        return intention
    }

    fun getPassagesList(): SingleLiveEvent<List<TaxPassage>> {
        return passagesList
    }

    fun getTrip(): SingleLiveEvent<ProjectInfo> {
        return trip
    }

    fun setIntention(intention: String){
        this.intention.setValue(intention)
    }

    fun setPassagesList(passagesList: List<TaxPassage>) {

        this.passagesList.setValue(passagesList)
    }

    /**
     * Unlike the other setters, this one takes a nullable value and passes null on unchanged.
     */
    fun setTrip(value: ProjectInfo?) {

        trip.setValue(value)
    }
}
