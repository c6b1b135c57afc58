/*
 * A fragment that lists partner tickets for a trip assignment and lets the user search them
 * through a numeric text field. A ticket the user picks is handed to the activity-scoped
 * TripPartnerAssignmentViewModel. onViewCreated first wires listeners, styles the input, builds
 * the adapter and registers observers, and only then gives PartnerTicketsViewModel its session and
 * asks it to load. Each text edit goes through the TextWatcher into the view model. The view
 * model's LiveData outputs drive the list, progress bar, hint, length limit, keyboard and dialogs.
 * The latest character limit is cached in a field so the length filter and the counter can both
 * use it.
 */
package com.tortevio.unified.mvvm.other.trippartnerticketslist

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.SingleLineTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import charlimit.CharLimitHelper
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import app.errorhandling.ErrorHandler
import app.fleet2.LeasingCompany
import i18n.normalize
import app.model.TextStyler
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.partnerreport.PartnerReportNotifier
import app.partnertickets.PartnerTicketListener
import app.partnertickets.PartnerTicketsAdapter
import app.partnertickets.PartnerTicketsViewModel
import app.model.reporting.Ticket
import app.trippartner.TripPartnerAssignmentNavigation
import app.trippartner.TripPartnerAssignmentViewModel
import app.util.KeyboardUtils

class TripPartnerTicketsListFragment : BaseFragment(), PartnerTicketListener {
    /**
     * Activity-scoped through Koin, so the ticket chosen here reaches the same
     * TripPartnerAssignmentViewModel instance the host activity holds; viewModel below is scoped
     * to this fragment alone.
     */
    private val controller: TripPartnerAssignmentViewModel by activityViewModel()
    private val viewModel: PartnerTicketsViewModel by viewModel()
    /**
     * Resolved from Koin on first use; SYNCHRONIZED means the lookup runs once even if first
     * touched from two threads.
     */
    private val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<ErrorHandler>() }
    private val navigator: PartnerReportNotifier by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<PartnerReportNotifier>() }
    private val inputStyler: TextStyler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<TextStyler>() }

    /**
     * Assigned in setupRecyclerView only when an activity is attached; showTickets needs it
     * initialised.
     */
    private lateinit var beldaDorTicketsListAdapter: PartnerTicketsAdapter
    private var textWatcher: TextWatcher? = null
    /**
     * Last value from maxNameLength; while null, applyCharacterLimit leaves the filters alone and
     * updateCharacterCount hides the counter.
     */
    private var characterLimit: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.trip_partner_tickets_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupInputField()
        setupRecyclerView()
        observeViewModel()
        // Runs last so every observer and the adapter exist before loading starts.
        initSession()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initSession() {
        val companyType = TripPartnerAssignmentNavigation.getPartnerCompanyType(arguments)
        val tripAssignment = TripPartnerAssignmentNavigation.getTripAssignment(arguments)
        // The session must be set before loadInitialState, which loads for that company type and
        // assignment.
        viewModel.setSession(companyType, tripAssignment)
        viewModel.loadInitialState()
    }

    private fun observeViewModel() {
        // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so the
        // requireView lookups in these handlers only run while a view exists.
        viewModel.ticketItems.observe(viewLifecycleOwner) { newValue -> showTickets(newValue) }
        viewModel.loading.observe(viewLifecycleOwner) { newValue -> toggleLoading(newValue) }
        viewModel.errors.observe(viewLifecycleOwner) { newValue -> showError(newValue) }
        viewModel.maxNameLength.observe(viewLifecycleOwner) { newValue -> onCharacterLimitChanged(newValue) }
        viewModel.ticketLabel.observe(viewLifecycleOwner) { newValue -> setSearchHint(newValue) }
        viewModel.clearEvent.observe(viewLifecycleOwner) { newValue -> hideKeyboard(newValue) }
        viewModel.emptyListEvent.observe(viewLifecycleOwner) { newValue -> showKeyboard(newValue) }
        viewModel.nullTicketEvent.observe(viewLifecycleOwner) { newValue -> openLoginPrompt(newValue) }
        viewModel.badRequestEvent.observe(viewLifecycleOwner) { partnerCompanyType -> openPartnerCompany(partnerCompanyType) }
        // A tapped ticket makes a round trip: onTicketSelected tells viewModel, which emits
        // selectedTicketEvent, and selectTicket then hands it to controller.
        viewModel.selectedTicketEvent.observe(viewLifecycleOwner) { partnerTicket -> selectTicket(partnerTicket) }
    }

    private fun showTickets(tickets: List<app.machines3.SuggestionsState>?) {
        // A null list is ignored, so the rows already shown stay.
        tickets ?: return
        beldaDorTicketsListAdapter.setContainers(tickets)
        beldaDorTicketsListAdapter.notifyDataSetChanged()
    }

    private fun toggleLoading(loading: Boolean?) {
        // Null is treated like false, so the list is shown and the progress bar hidden.
        if (loading == true) {
            showProgress()
        } else {
            showResults()
        }
    }

    private fun showError(error: Throwable?) {
        // Errors that arrive while no activity is attached are dropped.
        activity?.let { errorHandler.handleError(it, error, null) }
    }

    private fun onCharacterLimitChanged(limit: Int?) {
        characterLimit = limit
        // Applied at once so the new length limit also covers later typing into an existing field.
        applyCharacterLimit()
    }

    private fun setSearchHint(label: String?) {
        val searchBar = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText)
        searchBar.hint = label
    }

    private fun hideKeyboard(unit: Void?) {
        val edit = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText)
        KeyboardUtils.hideKeyboard(requireContext(), edit)
    }

    private fun showKeyboard(unit: Void?) {
        val edit = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText)
        KeyboardUtils.showKeyboard(requireContext(), edit)
    }

    private fun openLoginPrompt(unit: Void?) {
        // When the not-found dialog's callback runs, the view model is told the list is empty.
        navigator.showPartnerTicketNotFound(requireContext()) {
            viewModel.notifyEmptyList()
        }
    }

    private fun openPartnerCompany(company: LeasingCompany) {
        // The empty lambda means nothing further happens after this dialog.
        navigator.showPartnerServiceError(requireContext(), company, {})
    }

    private fun selectTicket(ticket: Ticket) {
        controller.setAssignmentFromTicket(ticket)
    }

    override fun onTicketSelected(partnerTicket: Ticket) {
        viewModel.selectTicket(partnerTicket)
    }

    private fun setupListeners() {
        var clearButton = requireView().findViewById<ImageButton>(ViewIds.clearTextButton)
        clearButton.setOnClickListener(this::onClearClicked)
        var searchBar = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText)
        // Only the Done action is consumed (true) and triggers a reload; any other action returns
        // false and gets the default handling.
        searchBar.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                viewModel.reloadOnInputCleared()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        textWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every change, before afterTextChanged, so the clear controls track the
                // raw text, spaces included.
                updateActionButtons()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The name is trimmed before it reaches the view model, so "12 " is sent as "12",
                // and text of only spaces counts as empty and hides the counter.
                val name = s.toString().trim()
                viewModel.onPartnerTicketNameChanged(name)
                if (name.isNotEmpty()) {
                    updateCharacterCount()
                } else {
                    hideCharacterCount()
                }
            }
        }
        searchBar.addTextChangedListener(textWatcher)
        // Focus changes only swap the border colour; the key listener below drops key codes 0 and
        // 1.
        searchBar.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(v, hasFocus) }
        searchBar.setOnKeyListener { _, keyCode, event -> shouldConsumeKey(keyCode, event) }
    }

    private fun onClearClicked(view: View?) {
        val searchBar = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText)
        // setText("") also fires the watcher, which reports an empty name to the view model and
        // hides the clear controls.
        searchBar.setText("")
        hideCharacterCount()
    }

    private fun onFocusChanged(view: View?, hasFocus: Boolean) {
        // Both branches keep the white background and the same border width and radius; only the
        // border colour differs, gold when focused and light grey when not.
        val borderRadius = R.dimen.edit_text_border_corner_radius
        val borderSize = R.dimen.edit_text_border_width
        if (hasFocus) {
            val searchBar = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText)
            inputStyler.updateView(searchBar, R.color.White, R.color.StandardGoldColor, borderSize, borderRadius)
        } else {
            val searchBar = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText)
            inputStyler.updateView(searchBar, R.color.White, R.color.LightGrayColor, borderSize, borderRadius)
        }
    }

    // Key codes 0 and 1 are consumed and never reach the input field.
    private fun shouldConsumeKey(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == 0 || keyCode == 1
    }

    private fun applyCharacterLimit() {
        val limit = characterLimit ?: return
        val searchBar = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText)
        // Replaces the whole filter array with one LengthFilter; with a limit of 6, a seventh
        // character is rejected.
        searchBar.filters = arrayOf(InputFilter.LengthFilter(limit))
    }

    private fun setupInputField() {
        var searchBar = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText)
        val backgroundColor = R.color.White
        val borderColor = R.color.LightGrayColor
        val borderPx = R.dimen.edit_text_border_width
        val radiusPx = R.dimen.edit_text_border_corner_radius
        inputStyler.updateView(searchBar, backgroundColor, borderColor, borderPx, radiusPx)
        // Digits-only keyboard; the transformation set on the next line replaces the one this
        // input type installs.
        searchBar.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        searchBar.transformationMethod = SingleLineTransformationMethod.getInstance()
        // Sets up the empty field: clear controls gone and counter hidden.
        updateActionButtons()
        hideCharacterCount()
    }

    private fun setupRecyclerView() {
        // With no activity attached, the adapter and layout manager are not set up.
        val context = activity ?: return
        beldaDorTicketsListAdapter = PartnerTicketsAdapter(context, this)
        val recyclerViewDispatcher = requireView().findViewById<RecyclerView>(ViewIds.beldaDorTicketsRecyclerView)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerViewDispatcher.layoutManager = linearLayoutManager
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.beldaDorTicketsRecyclerView)
        recyclerView.adapter = beldaDorTicketsListAdapter
    }

    private fun updateCharacterCount() {
        val limit = characterLimit ?: run {
            hideCharacterCount()
            return
        }
        // Counts the untrimmed text, so "12 " shows a length of 3 against the limit.
        val length = requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText).text.length
        CharLimitHelper.showLimit(
            requireContext(),
            requireView().findViewById<TextView>(ViewIds.limitCharactersTextView),
            length,
            limit,
            normalize("characters")
        )
    }

    private fun showProgress() {
        var recyclerView = requireView().findViewById<RecyclerView>(ViewIds.beldaDorTicketsRecyclerView)
        // INVISIBLE keeps the list's layout space while the progress bar shows; showResults uses
        // GONE for the progress bar instead.
        recyclerView.visibility = View.INVISIBLE
        var progressView = requireView().findViewById<ProgressBar>(ViewIds.beldaDorTicketsProgressBar)
        progressView.visibility = View.VISIBLE
    }

    private fun updateActionButtons() {
        // The clear button and its image are always shown or hidden together.
        if (requireView().findViewById<EditText>(ViewIds.beldaDorTicketNameEditText).text.isEmpty()) {
            requireView().findViewById<ImageButton>(ViewIds.clearTextButton).visibility = View.GONE
            requireView().findViewById<ImageView>(ViewIds.clearTextImageView).visibility = View.GONE
        } else {
            requireView().findViewById<ImageButton>(ViewIds.clearTextButton).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.clearTextImageView).visibility = View.VISIBLE
        }
    }

    private fun hideCharacterCount() {
        CharLimitHelper.hideLimit(requireView().findViewById<TextView>(ViewIds.limitCharactersTextView))
    }

    private fun showResults() {
        var recyclerView = requireView().findViewById<RecyclerView>(ViewIds.beldaDorTicketsRecyclerView)
        recyclerView.visibility = View.VISIBLE
        var progressView = requireView().findViewById<ProgressBar>(ViewIds.beldaDorTicketsProgressBar)
        progressView.visibility = View.GONE
    }
}
