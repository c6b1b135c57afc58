/*
 * Loads the session owner's driving-behaviour summary for the chosen period and date range and
 * turns it into a four-row list: score header, rank, week trend and chart. loadIfFirst and
 * setDateRange go through reloadData to loadData. The result lands in galreRio and rebuilds items
 * on the main thread, while loading and errorEvent report progress and failure. The four row
 * objects live as long as the ViewModel and are refilled on each rebuild. A click on the rank row
 * by an unverified user emits navigationEvent with the period and dates.
 */
package drivingbehavior

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.access.UserAccess
import app.datagraph.DrivingBehaviourAdapter
import app.drivingranks.input.DrivingRanksInputDataContainer
import app.fleet2.BehaviourType
import app.format.NumberParser
import app.i18n.endOfWeek
import app.i18n.normalize
import app.i18n.startOfWeek
import app.list.items.ListItemModel
import app.mapping.trendText
import app.util.SingleLiveEvent
import com.tortevio.vallevel.R
import driving.behavior.DrivingBehaviorApi
import drivingbehavior.ScoreAdapter
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ranking.RankingSummary
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import java.util.Date

class DrivingBehaviorViewModel : ViewModel(), KoinComponent, DetailsItemListener {

    val settings: UserAccess by inject()
    /**
     * Until this is set, reloadData loads nothing.
     */
    var period: BehaviourType? = null

    private val repository: DrivingBehaviorApi by inject()
    /**
     * Holds the in-flight load so that a newer load or onCleared can cancel it.
     */
    private var disposable: Disposable? = null
    private var galreRio: RankingSummary? = null

    val navigationEvent: SingleLiveEvent<DrivingRanksInputDataContainer> = SingleLiveEvent()

    val items: MutableLiveData<List<ListItemModel>> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val errorEvent: SingleLiveEvent<Throwable> = SingleLiveEvent()

    private var header: ScoreAdapter = ScoreAdapter()
    private var summaryCell: DetailsItem = DetailsItem(this)
    private var weekCell: DetailsItem = DetailsItem(this)
    private var chartCell: DrivingBehaviourAdapter = DrivingBehaviourAdapter()

    private var firstLoad: Boolean = true
    /**
     * The default range is the current week.
     */
    private var startDate: Date = Date().startOfWeek()
    private var endDate: Date = Date().endOfWeek()

    private fun postError(error: Throwable) {
        errorEvent.value = error
    }

    private fun postGalreRio(summary: RankingSummary) {
        this.galreRio = summary
        rebuildItems()
    }

    private fun loadData(deviceId: Int, behaviourType: BehaviourType, startDate: Date, endDate: Date) {
        // Disposing the older load first means only the newest result is posted. Its doFinally
        // sets loading to false before the new subscribe sets it to true again.
        disposable?.dispose()
        disposable = repository.getGalreRio(deviceId, behaviourType, startDate, endDate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                loading.value = true
            }
            .doFinally {
                loading.value = false
            }
            .subscribe(::postGalreRio, ::postError)
    }

    private fun rebuildItems() {
        val items: MutableList<ListItemModel> = mutableListOf()

        // This is a plain let, not ?.let, so the block also runs without a summary. A null or
        // negative score, e.g. -1, gives an empty header, while 42 goes through formatInteger.
        galreRio?.score.let {
            if ((it ?: -1) < 0) {
                header.setScoreValue("")
            } else {
                header.setScoreValue(NumberParser.formatInteger(it))
            }
        }

        // Both rank numbers fill the localized template, and a null from formatInteger becomes an
        // empty string.
        summaryCell.value = String.format(
            normalize("driving_behavior_value_rank"),
            NumberParser.formatInteger(galreRio?.rankIndex) ?: "",
            NumberParser.formatInteger(galreRio?.rankCount) ?: ""
        )

        weekCell.title = galreRio?.trendText
        // Without lastPeriods the chart keeps its previous items.
        galreRio?.lastPeriods?.let {
            chartCell.items = it
        }

        // The order here is the on-screen row order and must match the heights subtracted in
        // setChartHeight.
        items.addAll(listOf(header, summaryCell, weekCell, chartCell))
        this.items.value = items
    }

    private fun bindHeaderCells() {
        val showDisclosure = !settings.isVerified
        summaryCell.title = normalize("driving_behavior_your_rank")
        summaryCell.clickable = showDisclosure // Show clickable state only for unverified members.
        summaryCell.disclosureVisible = showDisclosure
        weekCell.value = normalize("driving_behavior_for_shown_week")
    }

    private fun reloadData() {
        // Nothing loads while the session owner id or the period is null.
        settings.sessionOwnerId?.let { id ->
            period?.let { p ->
                loadData(id, p, startDate, endDate)
            }
        }
    }

    fun refresh() {
        // Only reapplies the static cell texts and clickability; it neither loads data nor
        // rebuilds items.
        bindHeaderCells()
    }

    fun setChartHeight(resources: Resources, height: Int) {
        val otherCells = resources.getDimension(R.dimen.driving_behavior_score_height) +
            resources.getDimension(R.dimen.info_cell_height) +
            resources.getDimension(R.dimen.info_cell_height)

        // E.g. a height of 1000 px, a score row of 200 and two info cells of 60 give 680; the
        // float sum is truncated by toInt.
        chartCell.fixedHeight = height - otherCells.toInt()
    }

    fun setDateRange(startLocalDate: Date, endLocalDate: Date) {
        startDate = startLocalDate
        endDate = endLocalDate

        reloadData()
    }

    fun loadIfFirst() {
        if (firstLoad) {
            reloadData()
        }
        // This is cleared even when reloadData loaded nothing, so later calls never retry.
        firstLoad = false
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    override fun onDetailsItemClick(viewModel: DetailsItem) {
        // Cells are compared by identity, so only the summaryCell instance leads to navigation.
        if (viewModel === summaryCell && !settings.isVerified) { // Allow navigation only for not verified members.
            val container = DrivingRanksInputDataContainer(
                period ?: BehaviourType.total,
                startDate,
                endDate
            )
            navigationEvent.value = container
        }
    }
}
