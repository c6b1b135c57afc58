/*
 * Renders a trips list whose state and commands all sit in a Koin-resolved TripsViewModel: the
 * fragment turns that model's LiveData streams into views and dialogs, and sends taps, adapter
 * callbacks, dialog choices and activity results back to it. The model and the Koin services are
 * resolved lazily by small function objects, so nothing is looked up until first use. Each dialog
 * or approval step gets a tiny callable that keeps the fragment and that event's data and calls
 * one view model method when invoked. The adapter and the date toolbar are built in onViewCreated
 * before any observer is registered.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.common.drivertripslist

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.DriverTripFilter
import app.di.TripOwner
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import com.tortevio.vallevel.R
import i18n.normalize
import java.util.Date
import org.koin.core.parameter.parametersOf
import trips.TripActionListener
import trips.TripListRenderer
import trips.TripsAdapter
import android.animation.AnimatorListenerAdapter
import android.content.ComponentCallbacks
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import dialogs.DialogHost
import app.driver.trips.DriverHandleApproveTripsContainer
import app.driver.trips.TripsViewModel
import app.errorhandling.ErrorHandler
import app.fleet2.Machine
import app.journal.entity.Trip
import app.tripdetails.TripState
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tripsapprove.ApproveButtonPresenter
import app.partnerreport.PartnerReportNotifier
import app.trips4.TripsApprovalManager
import app.driver.trips.TripsMassEditLauncher
import android.widget.LinearLayout
import ui.daterangetoolbar.DateRangeToolbar
import ui.daterangetoolbar.DateRangeToolbarListener
import ui.daterangetoolbar.DateRangeToolbarType

/**
 * The driver's trips of a month (my car, my trips, trips without driver): month and day groups
 * that the user selects, approves and unapproves, with the month's work and private totals.
 * Subclasses say which list it is (createDataSource, createParams) and which screen shows a trip
 * (createResultIntent); the view model comes from Koin with those two as its parameters. The month control
 * steps the period; the selection's edit button opens the mass edit of the selected trips.
 */
abstract class DriverTripsListFragment : BaseFragment(), TripActionListener, DateRangeToolbarListener {

    /**
     * Resolved on first read. The first read in onViewCreated is selectedDate, so createDataSource
     * and createParams must already work by then. NONE skips locking, so the view model may only
     * be read from the main thread. The store is the fragment's own, so a recreated fragment gets
     * back the stored model and the parameter lambda is not run again.
     */
    val viewModel: TripsViewModel by lazy(LazyThreadSafetyMode.NONE,
        ResolvePresenter(this, null, FragmentProvider(this), null) { parametersOf(createDataSource(), createParams()) })
    /**
     * Each lazy service is looked up in the fragment's Koin scope on first use, with no qualifier
     * and no parameters.
     */
    private val lanvoLorManager: TripsApprovalManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ResolveTripsApprovalManager(this, null, null))
    private val dialogHost: DialogHost by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ResolveDialogHost(this, null, null))
    private val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ResolveUnifiedService(this, null, null))
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException,
     * and every observer reads it.
     */
    private lateinit var tripsAdapter: TripsAdapter
    private lateinit var talreLorController: DateRangeToolbar

    abstract fun createParams(): TripOwner

    abstract fun createDataSource(): DriverTripFilter

    abstract fun createResultIntent(): Intent

    /** The month the list shows. */
    val selectedDate: Date?
        get() = viewModel.startDateData.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.driver_trips_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is the adapter's TripActionListener, so row taps and checkbox changes come
        // back through onTripOpen through onSelectionChanged below.
        tripsAdapter = TripsAdapter(requireContext(), TripListRenderer(), this).apply { checkable = true; showCounts = true }
        view.findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = tripsAdapter
        }
        view.findViewById<Button>(ViewIds.actionButton).apply {
            // Labels are looked up by key through normalize; the approve button calls
            // onSendSelectedClicked and the unapprove button calls onSelectedTripsClicked.
            text = normalize("approve_trips")
            setOnClickListener { viewModel.onSendSelectedClicked() }
        }
        view.findViewById<Button>(ViewIds.secondaryButton).apply {
            text = normalize("unapprove_trips")
            setOnClickListener { viewModel.onSelectedTripsClicked() }
        }
        view.findViewById<Button>(R.id.massEditButton).apply {
            text = normalize("edit")
            setOnClickListener { viewModel.onMassEditClicked() }
        }
        // Before the view model has a start date, the toolbar begins at the current date; the
        // startDateData observer moves it once a date arrives.
        talreLorController = DateRangeToolbar(requireContext(), DateRangeToolbarType.month, selectedDate ?: Date(), null,
            view.findViewById<LinearLayout>(ViewIds.talreLorLayout), this)
        // Must run after tripsAdapter and talreLorController are assigned, because the observers
        // use both.
        observeViewModel()
    }

    /**
     * Kept only in memory: a recreated fragment starts with true again and forces a full refresh.
     */
    private var firstResume = true

    /**
     * The first resume loads the period with the car picked from the user's cars (the given one, else the user's own);
     * later resumes reload the car shown, as the rental trips list does.
     */
    override fun onResume() {
        super.onResume()
        // Only the first resume forces a refresh. Every later resume, for example on returning
        // from trip details, calls onResume on the view model instead.
        if (firstResume) viewModel.onForceRefresh() else viewModel.onResume()
        firstResume = false
    }

    private fun observeViewModel() {
        val view = requireView()
        // A null list is shown as empty. The whole adapter is rebound, and the "no trips" label
        // shows for null or empty groups.
        viewModel.tripsGroups.observe(viewLifecycleOwner) { groups ->
            tripsAdapter.trips = groups ?: emptyList()
            tripsAdapter.notifyDataSetChanged()
            view.findViewById<TextView>(ViewIds.noTripsLabel).visibility = if (groups.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        // Rebinds rows without new data, for state changes inside the existing groups.
        viewModel.refreshSignal.observe(viewLifecycleOwner) { tripsAdapter.notifyDataSetChanged() }
        // Keeps the toolbar on the view model's period; a null date leaves it unchanged.
        viewModel.startDateData.observe(viewLifecycleOwner) { date -> date?.let { talreLorController.setDate(it) } }
        viewModel.tripsDialogEvent.observe(viewLifecycleOwner) { container ->
            TripsMassEditLauncher.launchMassEdit(requireContext(), this, container)
        }
        viewModel.headerState.observe(viewLifecycleOwner) { header ->
            view.findViewById<TextView>(ViewIds.titleText).text = header?.machineRepresentation ?: header?.defaultTitle.orEmpty()
        }
        viewModel.summaryInfo.observe(viewLifecycleOwner) { summary ->
            summary ?: return@observe
            // Each line joins count and distance text, e.g. "3 work trips" and "120 km" become "3
            // work trips: 120 km".
            view.findViewById<TextView>(ViewIds.workSummaryText).text = "${summary.workTripsCountRepresentation}: ${summary.workDistanceRepresentation}"
            view.findViewById<TextView>(ViewIds.privateSummaryText).text = "${summary.privateTripsCountRepresentation}: ${summary.privateDistanceRepresentation}"
        }
        viewModel.loadingState.observe(viewLifecycleOwner) { loading ->
            view.findViewById<ProgressBar>(ViewIds.progressBar).visibility = if (loading == true) View.VISIBLE else View.GONE
        }
        viewModel.summaryDataState.observe(viewLifecycleOwner) { selection -> showSelection(selection) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { error -> errorHandler.handleError(requireContext(), error, null) }
        viewModel.reportErrorStream.observe(viewLifecycleOwner) {
            // The dialog offers two choices: one reloads the list through onForceRefresh, the
            // other passes a phone number to makePhoneCall.
            dialogHost.showSelectionDialog(requireContext(), RequestTripsAction(this), CallDriverAction(this))
        }
        viewModel.tripOpenEvent.observe(viewLifecycleOwner) { container ->
            lanvoLorManager.approveTrips(context, container.tripsList, container.newTripType, container.newTripAssignment,
                OpenTripDetailsAction(container, this))
        }
        viewModel.tripDetailEvent.observe(viewLifecycleOwner) { container ->
            lanvoLorManager.approveTrips(context, container.tripsList, container.newTripType, container.newTripAssignment,
                SyncTripsAction(this, container))
        }
        viewModel.tripsToReportEvent.observe(viewLifecycleOwner) { trips ->
            dialogHost.showIndexedDialog(requireContext(), trips.size, UpdateTripsListAction(this, trips), null)
        }
        viewModel.selectedTripsEvent.observe(viewLifecycleOwner) { trips ->
            dialogHost.showStatusDialog(requireContext(), trips.size, AppendTripsAction(this, trips), null)
        }
        viewModel.tripsToDeleteEvent.observe(viewLifecycleOwner) { trips ->
            dialogHost.showErrorDialog(requireContext(), ShowTripsAction(this, trips), null)
        }
        viewModel.tripEvent.observe(viewLifecycleOwner) { trip ->
            dialogHost.showChoiceDialog(requireContext(), SelectTripAction(this, trip), null)
        }
        // On confirmation the view model gets onIntentionFilterClicked.
        viewModel.noActionEvent.observe(viewLifecycleOwner) { dialogHost.showUpdateDialog(requireContext(), ClearTripsAction(this)) }
        // Both events show a retry dialog with no callback, so nothing follows from it.
        viewModel.tripsToApproveEvent.observe(viewLifecycleOwner) { dialogHost.showRetryDialog(requireContext(), null) }
        viewModel.unapprovedTripsEvent.observe(viewLifecycleOwner) { dialogHost.showRetryDialog(requireContext(), null) }
        viewModel.editTripEvent.observe(viewLifecycleOwner) { container ->
            TripState.startTripDetailsForResult(createResultIntent(), this, container)
        }
        viewModel.machineChangeEvent.observe(viewLifecycleOwner) { container ->
            dialogHost.pickItemDialog(requireContext(), container.machinesList, container.currentMachine, MachineStateHandler(this))
        }
    }

    /** The approve, unapprove and edit buttons show while the selection allows them; with none the bar slides away. */
    private fun showSelection(selection: app.driver.trips.DriverTripsListSelectedTripsContainer?) {
        val view = requireView()
        // A null selection counts as "nothing allowed" for all three flags, so the bar hides.
        val canApprove = selection?.isPossibleToApprove == true
        val canUnapprove = selection?.isPossibleToUnapprove == true
        val canEdit = selection?.isPossibleToEdit == true
        view.findViewById<Button>(ViewIds.actionButton).visibility = if (canApprove) View.VISIBLE else View.GONE
        view.findViewById<Button>(ViewIds.secondaryButton).visibility = if (canUnapprove) View.VISIBLE else View.GONE
        view.findViewById<Button>(R.id.massEditButton).visibility = if (canEdit) View.VISIBLE else View.GONE
        val layout = view.findViewById<CoordinatorLayout>(ViewIds.selectionLayout)
        if (canApprove || canUnapprove || canEdit) {
            // A fade still running would end by hiding the layout. It is cancelled first, and
            // alpha and visibility are set afterwards so they win over whatever the cancel leaves
            // behind.
            layout.animate().cancel()
            layout.alpha = 1f
            layout.visibility = View.VISIBLE
        } else if (layout.visibility == View.VISIBLE) {
            layout.animate().alpha(0f).setListener(HideLayoutOnAnimationEnd(layout))
        }
    }

    /**
     * The trip details screen (request 1001) changed, created or deleted a trip: the list loads again. The mass edit
     * (request 1002) hands back its saved trips (result 5000), which the list takes over.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result except cancel, including custom codes, reloads the list.
        if (requestCode == 1001 && resultCode != android.app.Activity.RESULT_CANCELED) viewModel.onTripsChanged()
        // The saved trips are read from TripsMassEditLauncher's holder, not from the Intent, which
        // is not read.
        if (requestCode == 1002 && resultCode == 5000) viewModel.applyTripsFromServer(TripsMassEditLauncher.getCurrentTrips())
    }

    /** The month control's previous or next month: the list loads that period. */
    override fun onDateRangeChanged(from: Date, to: Date) = viewModel.setPeriodRange(from, to)

    /**
     * Called by CallDriverAction with the number chosen in the report dialog.
     */
    fun showMessageCallback(phoneNumber: String) = makePhoneCall(phoneNumber)

    /** Shows the trips of another car, the car whose id is given. */
    fun updateSelectedCount(carId: Int) = viewModel.selectMachine(carId)

    /**
     * Same forced reload as the first resume.
     */
    fun refreshTrips() = viewModel.onForceRefresh()

    fun reloadData() = viewModel.onTripsChanged()

    /**
     * The four adapter callbacks each map to one view model method: open to openTripDetail, edit
     * to editTripWithType, delete to openTripType and duplicate to openTripOrEdit.
     */
    override fun onTripOpen(trip: Trip) = viewModel.openTripDetail(trip)

    override fun onTripEdit(trip: Trip) = viewModel.editTripWithType(trip)

    override fun onTripDelete(trip: Trip) = viewModel.openTripType(trip)

    override fun onTripDuplicate(trip: Trip) = viewModel.openTripOrEdit(trip)

    /**
     * Called on each checkbox change. The view model then publishes summaryDataState, which drives
     * showSelection.
     */
    override fun onSelectionChanged() = viewModel.updateSelectionState()
}

// Resolves the trips view model from Koin in the owner's view model store.
internal class ResolvePresenter(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProvider: () -> ViewModelStoreOwner,
    private val extrasProvider: (() -> CreationExtras)?,
    private val parametersProvider: (() -> ParametersHolder)?,
) : () -> TripsViewModel {
    /**
     * getKoinScope and resolveViewModel are Koin internal API, hence the opt-in here and at file
     * level.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): TripsViewModel {
        // The store comes from ownerProvider, which for this fragment is the fragment itself.
        val viewModelStore = ownerProvider().viewModelStore
        // Without an extras provider, the fragment's default creation extras are used.
        val extras = extrasProvider?.invoke() ?: fragment.defaultViewModelCreationExtras
        val scope = fragment.getKoinScope()
        // The parameters are evaluated only when the store does not already hold a TripsViewModel.
        return resolveViewModel(
            TripsViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = parametersProvider,
        )
    }
}

/**
 * Gives ResolvePresenter the fragment as its view model store owner.
 */
internal class FragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}

/**
 * Used as a lazy initializer: each call fetches TripsApprovalManager from the scope of the given
 * callbacks, which here is the fragment.
 */
internal class ResolveTripsApprovalManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> TripsApprovalManager {
    override fun invoke(): TripsApprovalManager {
        return callbacks.getKoinScope().get(
            TripsApprovalManager::class,
            qualifier,
            parameters,
        )
    }
}

internal class ResolveApproveButtonPresenter(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ApproveButtonPresenter {
    override fun invoke(): ApproveButtonPresenter {
        return callbacks.getKoinScope().get(
            ApproveButtonPresenter::class,
            qualifier,
            parameters,
        )
    }
}

internal class ResolvePartnerReportNotifier(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> PartnerReportNotifier {
    override fun invoke(): PartnerReportNotifier {
        return callbacks.getKoinScope().get(
            PartnerReportNotifier::class,
            qualifier,
            parameters,
        )
    }
}

/**
 * Lazy initializer for dialogHost; it is resolved only when the first dialog is shown.
 */
internal class ResolveDialogHost(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> DialogHost {
    override fun invoke(): DialogHost {
        return callbacks.getKoinScope().get(
            DialogHost::class,
            qualifier,
            parameters,
        )
    }
}

/**
 * Resolves the ErrorHandler that errorEvent uses; the class name does not name that type.
 */
internal class ResolveUnifiedService(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ErrorHandler {
    override fun invoke(): ErrorHandler {
        return callbacks.getKoinScope().get(
            ErrorHandler::class,
            qualifier,
            parameters,
        )
    }
}

/**
 * Hides the selection bar once its fade-out ends. Alpha is left at 0, which is why showSelection
 * resets it to 1 before showing the bar again.
 */
internal class HideLayoutOnAnimationEnd(
    private val layout: CoordinatorLayout,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        layout.visibility = View.GONE
    }
}

/**
 * Forwards the number chosen in the report dialog to the fragment's phone call.
 */
internal class CallDriverAction(
    private val fragment: DriverTripsListFragment,
) : (String) -> Unit {
    override fun invoke(phoneNumber: String) {
        fragment.showMessageCallback(phoneNumber)
    }
}

/**
 * Forces the same full reload as the first resume.
 */
internal class RequestTripsAction(
    private val fragment: DriverTripsListFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.onForceRefresh()
    }
}

internal class ReplaceTripsAction(
    private val fragment: DriverTripsListFragment,
    private val trips: List<Trip>,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.approveSelectedTrips(trips)
    }
}

/**
 * Receives the car picked in the machine dialog.
 */
internal class MachineStateHandler(
    private val fragment: DriverTripsListFragment,
) : (Machine) -> Unit {
    override fun invoke(machine: Machine) {
        fragment.viewModel.setSelectedMachine(machine)
    }
}

/**
 * Keeps the trip from tripEvent until the user confirms the choice dialog.
 */
internal class SelectTripAction(
    private val fragment: DriverTripsListFragment,
    private val trip: Trip,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.onChangeTripType(trip)
    }
}

/**
 * Confirmation of the update dialog from noActionEvent.
 */
internal class ClearTripsAction(
    private val fragment: DriverTripsListFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.onIntentionFilterClicked()
    }
}

/**
 * Keeps the list from selectedTripsEvent until the status dialog is confirmed.
 */
internal class AppendTripsAction(
    private val fragment: DriverTripsListFragment,
    private val trips: List<Trip>,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.moveTrips(trips)
    }
}

/**
 * Keeps the list from tripsToDeleteEvent and passes it to rejectTrips when the error dialog is
 * confirmed.
 */
internal class ShowTripsAction(
    private val fragment: DriverTripsListFragment,
    private val trips: List<Trip>,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.rejectTrips(trips)
    }
}

/**
 * Keeps the list from tripsToReportEvent until the indexed dialog is confirmed.
 */
internal class UpdateTripsListAction(
    private val fragment: DriverTripsListFragment,
    private val trips: List<Trip>,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.onHandleTrips(trips)
    }
}

/**
 * Runs after the approval manager finishes a tripOpenEvent.
 */
internal class OpenTripDetailsAction(
    private val container: DriverHandleApproveTripsContainer,
    private val fragment: DriverTripsListFragment,
) : () -> Unit {
    override fun invoke() {
        // Only the first trip opens, with the container's new type; an empty list does nothing.
        container.tripsList.firstOrNull()?.also {
            fragment.viewModel.editTripAction(it, container.newTripType)
        }
    }
}

/**
 * Runs after the approval manager finishes a tripDetailEvent and sends the whole list on.
 */
internal class SyncTripsAction(
    private val fragment: DriverTripsListFragment,
    private val container: DriverHandleApproveTripsContainer,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.approveTripsList(container.tripsList)
    }
}
