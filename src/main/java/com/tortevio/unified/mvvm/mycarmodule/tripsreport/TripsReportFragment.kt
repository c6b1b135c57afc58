/*
 * Connects a TripsApprovalViewModel to an Android trips report screen: it observes the view
 * model's LiveData and turns each emission into a dialog, a launched screen or an activity finish
 * carrying a month result. Results from launched screens come back through onActivityResult, which
 * matches request and result codes and feeds dates, partner types or odometer values back into the
 * view model. The ApproveButtonPresenter holds the action button and this fragment as its
 * listener. Approve-period state goes into the presenter, and the models it returns go back to the
 * view model. onViewCreated wires views and observers before it hands the period input over.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.mycarmodule.tripsreport

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.account.dialogs.AccountDialogs
import app.calibration.CalibrateOdometerFlowInputDataContainer
import app.calibration.CalibrateOdometerNavigator
import app.driver.trips.DriverTripsListInputDataContainer
import app.driver.trips.DriverTripsListTripsApprovePeriodStateContainer
import app.fleet2.PartnerCompanyType
import app.i18n.normalize
import app.rentaltrip.navigation.RentalTripsListDataContainer
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import dialogs.DialogHost
import org.koin.android.ext.android.getKoinScope
import tripsapprove.ApproveButtonListener
import tripsapprove.ApproveButtonPresenter
import partnerlogin.PartnerLoginManager
import tripsreport.TripsReportNavigation as IntentRouter
import tripsreport.TripsApprovalViewModel
import tripsreport.TripsReportInputDataContainer
import java.util.Date

/**
 * The generic argument and the class reference both name TripsApprovalViewModel for the base
 * table-details fragment, which supplies viewModel. ApproveButtonListener lets the presenter show
 * or hide the bottom buttons.
 */
class TripsReportFragment : TableDetailsFragment<TripsApprovalViewModel>(TripsApprovalViewModel::class),
    ApproveButtonListener {

    /**
     * All three helpers are resolved from the fragment's Koin scope on first access, not when the
     * fragment is constructed.
     */
    private val dialogManager by lazy { getKoinScope().get<DialogHost>() }
    private val promptManager by lazy { getKoinScope().get<AccountDialogs>() }
    /**
     * The same presenter instance is given the action button in setupActionButton and is later
     * called by submitTripData, so the button must be set before approval state arrives.
     */
    private val useCase by lazy { getKoinScope().get<ApproveButtonPresenter>() }

    /**
     * Results are dispatched by request code: 1007 carries a month date, 200 carries partner
     * types, and any other code is checked against the odometer calibration codes. Any result pair
     * not matched below is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1007) {
            // If the returned intent has no month date, nothing happens for any result code. For
            // example, resultCode 2002 with a date calls onPeriodStartChanged.
            val mDate = IntentRouter.getMonthDate(data) ?: return
            when (resultCode) {
                2001 -> {
                    viewModel.onPeriodEndChanged(mDate)
                }
                2002 -> {
                    viewModel.onPeriodStartChanged(mDate)
                }
                2003 -> {
                    viewModel.onPeriodDateChanged(mDate)
                }
            }
        } else if (requestCode == 200) {
            // Partner types are read only for result 301; any other result after request 200
            // changes nothing.
            if (resultCode == 301) {
                val types = PartnerLoginManager.getLoggedInPartnerCompanyTypes(data)
                viewModel.onPartnerTypesChanged(types)
            }
        } else {
            val navigator = CalibrateOdometerNavigator
            // Only the OEM-verified and updated result codes are accepted for the calibration
            // request. A null odometer reading is skipped, and a present one is converted to
            // Double.
            if (requestCode == navigator.getRequestCode() && (resultCode == navigator.getOemVerifiedResultCode() || resultCode == navigator.getUpdatedResultCode())
            ) {
                navigator.readNewOdometer(data)?.let {
                    viewModel.onOdometerCalibrated(it.toDouble())
                }
            }
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.trips_report_fragment, container, false)


    override fun onResume() {
        super.onResume()
        // The view model is notified on every resume, not only the first, after the base class has
        // resumed.
        viewModel.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableHomeButton()
        setCalibrateLabel()
        bindClickListeners()
        setupActionButton()
        observeViewModel()

        // The period input is set only after the button wiring and observers exist.
        // activity?.intent passes null when the fragment is detached from an activity.
        viewModel.setPeriodInput(IntentRouter.getInputDataContainer(activity?.intent))
        viewModel.updateTitle()
    }

    override fun onButtonUpdated(useCase: ApproveButtonPresenter) {
        // Called by the presenter; view!! throws if the fragment's view has already been
        // destroyed.
        view!!.findViewById<LinearLayout>(ViewIds.bottomButtonsContainer).visibility = View.VISIBLE
    }

    override fun onUnspecifiedState(useCase: ApproveButtonPresenter) {
        view!!.findViewById<LinearLayout>(ViewIds.bottomButtonsContainer).visibility = View.GONE
    }

    private fun bindClickListeners() {
        // The calibrate button does not start calibration directly; it asks the view model for the
        // partner alert first.
        view!!.findViewById<Button>(ViewIds.calibrateOdometerButton).setOnClickListener { viewModel.showPartnerAlert() }
    }

    private fun showCalibrationPanel() {
        view!!.findViewById<RelativeLayout>(ViewIds.calibrateOdometerLayout).visibility = View.VISIBLE
        // A visibility change alters the bottom area's height, so the list padding is
        // recalculated.
        scheduleLayoutMeasure()
    }

    private fun hideCalibrationPanel() {
        view!!.findViewById<RelativeLayout>(ViewIds.calibrateOdometerLayout).visibility = View.GONE
        scheduleLayoutMeasure()
    }

    // Waits for the layout pass so the bottom container reports its new height.
    private fun scheduleLayoutMeasure() {
        // After the 100 ms delay, the view is read with safe calls; if it has been destroyed by
        // then, the padding is left unchanged.
        Handler(Looper.getMainLooper()).postDelayed({
            view?.findViewById<LinearLayout>(ViewIds.bottomButtonsContainer)?.let {
                updateRecyclerViewContentPaddingWithActionButtonLayoutHeight(it.measuredHeight)
            }
        }, 100)
    }

    /**
     * Each LiveData maps to one companion helper. Observers that use it!! throw if their LiveData
     * ever emits null, while the others pass null on to a helper that handles it.
     */
    private fun observeViewModel() {
        viewModel.lastDateEvent.observe(this) { showFirstDatePicker(this, it!!) }
        viewModel.previousDateEvent.observe(this) { showSecondDatePicker(this, it!!) }
        viewModel.nextDateEvent.observe(this) { showThirdDatePicker(this, it!!) }
        viewModel.monthOverviewEvent.observe(this) { showTripDialog(this, it!!) }
        viewModel.onlyWorkEvent.observe(this) { showReportDialog(this, it) }
        viewModel.approvePeriodState.observe(this) { submitTripData(this, it) }
        viewModel.messageEvent.observe(this) { showPhoneNumberDialog(it) }
        viewModel.partnerSelectionEvent.observe(this) { showPhoneDialog(this, it) }
        viewModel.noPartnersEvent.observe(this) { showNoticeDialog(this, it) }
        viewModel.alreadyApprovedEvent.observe(this) { showFirstDateDialog(this, it) }
        viewModel.allTripsLockedEvent.observe(this) { showSecondDateDialog(this, it) }
        viewModel.emailChangeEvent.observe(this) { showEmailDialog(this, it) }
        viewModel.invalidEmailEvent.observe(this) { showEmailPrompt(this, it) }
        viewModel.tripsRefreshEvent.observe(this) { showThirdDialog(this, it) }
        viewModel.invalidPeriodEvent.observe(this) { showFourthDialog(this, it) }
        viewModel.partnersList.observe(this) { showPartnerCompanyTypes(this, it!!) }
        viewModel.periodRedirect.observe(this) { showOdometerDialog(this, it) }
        viewModel.tripsAlert.observe(this) { showCalibrateOdometerFlow(this, it!!) }
        // Visibility and enabled state are separate flags: one shows or hides the calibration
        // panel, the other switches its label and style.
        viewModel.approveButtonVisible.observe(this) { handleCalibrationVisibility(it) }
        viewModel.approveButtonEnabled.observe(this) { handleCalibrationButtonState(it) }
        viewModel.approveConfirmEvent.observe(this) { disableActionButtonOnEvent(this, it) }
    }

    private fun handleCalibrationButtonState(enabled: Boolean?) {
        // A null flag is treated like false, so it gives the normal state.
        if (enabled == true) setCalibratePositiveState() else setCalibrateNormalState()
    }

    private fun handleCalibrationVisibility(visible: Boolean?) {
        if (visible == true) showCalibrationPanel() else hideCalibrationPanel()
    }

    private fun setCalibrateLabel() {
        view!!.findViewById<Button>(ViewIds.calibrateOdometerButton).text = normalize("approve_button_calibrate_odometer")
    }

    private fun setCalibrateNormalState() {
        // The normal state restores the plain label, undoing the processed text set by
        // setCalibratePositiveState.
        ActionButtonStyler.styleButtonType(requireContext(), view!!.findViewById<Button>(ViewIds.calibrateOdometerButton), ActionButtonType.normal)
        view!!.findViewById<Button>(ViewIds.calibrateOdometerButton).text = normalize("approve_button_calibrate_odometer")
    }

    private fun setCalibratePositiveState() {
        ActionButtonStyler.styleButtonType(requireContext(), view!!.findViewById<Button>(ViewIds.calibrateOdometerButton), ActionButtonType.positive)
        view!!.findViewById<Button>(ViewIds.calibrateOdometerButton).text = normalize("approve_button_calibrate_odometer_processed")
    }

    private fun setupActionButton() {
        // The presenter keeps a reference to this view's button, so it is rebound each time the
        // view is created.
        useCase.approveButton = view!!.findViewById<Button>(ViewIds.actionButton)
        useCase.listener = this
    }

    private fun showPhoneNumberDialog(number: String?) {
        // A null message shows no dialog. Closing the dialog asks the view model to emitLastDate.
        number?.let {
            dialogManager.showMessageDialog(
                requireContext(), it
            ) { viewModel.emitLastDate() }
        }
    }

    private fun disableActionButton() {
        // The button gets both the disabled style and isEnabled = false.
        ActionButtonStyler.styleButtonType(requireContext(), view!!.findViewById<Button>(ViewIds.actionButton), ActionButtonType.disabled)
        view!!.findViewById<Button>(ViewIds.actionButton).isEnabled = false
    }

    /**
     * The helpers receive the fragment explicitly and reach its private members (dialogManager,
     * promptManager, useCase, viewModel) from the companion.
     */
    companion object {
        private fun showNoticeDialog(fragment: TripsReportFragment, ignored: Void?) {
            // null is passed as the notice dialog's second argument; the phone number the dialog
            // returns goes to makePhoneCall.
            fragment.dialogManager.showNoticeDialog(fragment.requireContext(), null) { phoneNumber ->
                fragment.makePhoneCall(phoneNumber)
            }
        }

        /**
         * The date argument is unused; only the dismiss callback matters, and it emits the
         * previous date.
         */
        private fun showFirstDateDialog(fragment: TripsReportFragment, date: Date?) {
            fragment.dialogManager.dismissDialog(fragment.requireContext()) {
                fragment.viewModel.emitPreviousDate()
            }
        }

        private fun showEmailDialog(fragment: TripsReportFragment, email: String?) {
            fragment.promptManager
                .showSetUserEmailForReportDialog(fragment.requireContext(), email, { newValue ->
                    fragment.viewModel.onEmailEntered(newValue.trim())
                    return@showSetUserEmailForReportDialog
                }, null)
        }

        private fun showEmailPrompt(fragment: TripsReportFragment, email: String?) {
            fragment.promptManager.showInvalidEmailError(
                fragment.requireContext()
            ) {
                // email!! runs when the error dialog's callback fires, so a null email throws at
                // that point, not when the dialog opens.
                fragment.viewModel.onEmailChanged(email!!)
            }
        }

        private fun showFourthDialog(fragment: TripsReportFragment, ignored: Void?) {
            fragment.dialogManager.showRatingDialog(
                fragment.requireContext()
            ) { fragment.viewModel.emitOnlyWorkIntention() }
        }

        private fun showThirdDialog(fragment: TripsReportFragment, ignored: Void?) {
            fragment.dialogManager.showExitDialog(
                fragment.requireContext()
            ) { fragment.viewModel.emitMonthOverview() }
        }

        private fun showSecondDateDialog(fragment: TripsReportFragment, date: Date?) {
            fragment.dialogManager.showRestoreDialog(fragment.requireContext()) { fragment.viewModel.emitNextDate() }
        }

        private fun disableActionButtonOnEvent(fragment: TripsReportFragment, ignored: Void?) {
            fragment.disableActionButton()
        }

        private fun showCalibrateOdometerFlow(fragment: TripsReportFragment, inputData: CalibrateOdometerFlowInputDataContainer) {
            // The fragment is passed as the result target, so calibration results reach the final
            // branch of onActivityResult.
            CalibrateOdometerNavigator.launchCalibrateOdometer(fragment.requireActivity(), fragment, inputData)
        }

        private fun showOdometerDialog(fragment: TripsReportFragment, inputData: TripsReportInputDataContainer?) {
            // A null input opens nothing; otherwise another trips report is opened with this
            // fragment as the caller.
            inputData?.let {
                IntentRouter.openTripsReport(fragment.requireContext(), fragment, it)
            }
        }

        private fun showPartnerCompanyTypes(fragment: TripsReportFragment, types: List<PartnerCompanyType>) {
            // The login screen is launched with the fragment and the partner types from the view
            // model.
            PartnerLoginManager.startBraroVelLogin(fragment.requireActivity(), fragment, types)
        }

        /**
         * Despite its name, this finishes the activity with a month result of code 2001 and the
         * given date. A TripsReportFragment that receives it under request 1007 calls
         * onPeriodEndChanged.
         */
        private fun showFirstDatePicker(fragment: TripsReportFragment, date: Date) {
            IntentRouter.finishWithMonthCode2001(
                fragment.requireActivity(), date
            )
        }

        private fun showSecondDatePicker(fragment: TripsReportFragment, date: Date) {
            IntentRouter.finishWithMonthCode2002(
                fragment.requireActivity(), date
            )
        }

        private fun showThirdDatePicker(fragment: TripsReportFragment, date: Date) {
            // This finishes with code 2003, which onActivityResult turns into onPeriodDateChanged.
            IntentRouter.finishWithMonthCode2003(fragment.requireActivity(), date)
        }

        private fun showTripDialog(fragment: TripsReportFragment, inputData: DriverTripsListInputDataContainer) {
            IntentRouter.openMyCarTripsList(fragment.requireContext(), fragment, inputData)
        }

        private fun showReportDialog(fragment: TripsReportFragment, inputData: RentalTripsListDataContainer?) {
            // inputData may be null and is passed to the router unchanged.
            IntentRouter.openRentalTripsList(fragment.requireContext(), fragment, inputData)
        }

        private fun submitTripData(fragment: TripsReportFragment, state: DriverTripsListTripsApprovePeriodStateContainer?) {
            state?.let {
                // The four fields of the approve-period state go into the presenter, and the
                // action models it returns are stored in the view model. A null state is ignored.
                val models = fragment.useCase.updateForState(
                    it.internalState, it.partnerStates,
                    it.shouldForceApproving, it.shouldForcePartnerLogin
                )
                fragment.viewModel.setTripsActionState(models)
            }
        }

        private fun showPhoneDialog(fragment: TripsReportFragment, email: String?) {
            // A null email is replaced with an empty string before the text input dialog opens,
            // and the entered value goes to makePhoneCall.
            fragment.dialogManager.showTextInputDialog(
                fragment.requireContext(), email ?: "", null
            ) { phoneNumber -> fragment.makePhoneCall(phoneNumber) }
        }
    }
}
