/*
 * Shows a searchable list of partner projects for a trip and passes the picked one to the shared
 * assignment view model. onViewCreated wires the search field, the list and the observers before
 * it gives PartnerProjectsViewModel the partner type and assignment from the arguments and starts
 * loading. The search field sends each trimmed text change and the done action to the view model.
 * It shows a clear button while it has text and a character counter against a limit from the view
 * model. Other events toggle the loading view, show or hide the keyboard, and show not-found or
 * service-error notices.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.mvvm.other.trippartnerprojectslist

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
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import charlimit.CharLimitHelper
import app.errorhandling.ErrorHandler
import i18n.normalize
import app.i18n.normalize
import app.model.TextStyler
import app.model.reporting.ProjectActivityTicket
import app.partnerprojects.PartnerProjectListener
import app.partnerprojects.PartnerProjectsAdapter
import app.partnerprojects.PartnerProjectsViewModel
import app.partnerreport.PartnerReportNotifier
import app.trippartner.TripPartnerAssignmentNavigation
import app.trippartner.TripPartnerAssignmentViewModel
import app.util.KeyboardUtils
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class TripPartnerProjectsListFragment : BaseFragment(), PartnerProjectListener {

    /**
     * Activity-scoped, the same scope TripPartnerAssignmentFragment uses for this view model type.
     */
    private val lorveNorViewModel: TripPartnerAssignmentViewModel by sharedViewModel()
    /**
     * These three are resolved from the fragment's Koin scope on first use, not when the fragment
     * is created.
     */
    private val errorHandler: ErrorHandler by lazy { getKoinScope().get() }
    private val navigator: PartnerReportNotifier by lazy { getKoinScope().get() }
    private val styleHelper: TextStyler by lazy { getKoinScope().get() }

    /**
     * Set in setupRecyclerView before observeViewModel registers the projects observer that uses
     * it.
     */
    private lateinit var beldaDorProjectsListAdapter: PartnerProjectsAdapter
    /**
     * Null until the view model sends a limit. While it is null, no length filter is applied and
     * updateCharacterLimit hides the counter.
     */
    private var maxLength: Int? = null
    private var searchTextWatcher: TextWatcher? = null

    private val projectsListViewModel: PartnerProjectsViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trip_partner_projects_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every setup step reads views, so it must run here, after the view exists. Loading starts
        // only after the observers are attached, so no loading state or result is missed.
        setupListeners()
        setupEditText()
        setupRecyclerView()
        observeViewModel()

        val partnerService = TripPartnerAssignmentNavigation.router.getPartnerCompanyType(arguments)
        val assignment = TripPartnerAssignmentNavigation.router.getTripAssignment(arguments)

        projectsListViewModel.setProjectContext(partnerService, assignment)
        projectsListViewModel.loadInitialData()
    }

    private fun observeViewModel() {
        // Null lists are skipped. Otherwise the whole list is replaced and every row redrawn.
        projectsListViewModel.projectsLiveData.observe(viewLifecycleOwner) { projects ->
            if (projects != null) {
                beldaDorProjectsListAdapter.setPartnerProjects(projects)
                beldaDorProjectsListAdapter.notifyDataSetChanged()
            }
        }

        projectsListViewModel.loadingLiveData.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading == true) showLoading() else showProjectList()
        }

        projectsListViewModel.errorEvent.observe(viewLifecycleOwner) { throwable ->
            activity?.let { act -> errorHandler.handleError(act, throwable, null) }
        }

        // Each new limit replaces the field's filters with a single length filter. With a limit of
        // 8, a ninth character is rejected.
        projectsListViewModel.nameLengthLiveData.observe(viewLifecycleOwner) { limit ->
            maxLength = limit
            applyMaxLength()
        }

        // The search field's hint comes from the view model.
        projectsListViewModel.titleLiveData.observe(viewLifecycleOwner) { hint ->
            requireView().findViewById<EditText>(ViewIds.beldaDorProjectNameEditText).hint = hint
        }

        projectsListViewModel.clearEvent.observe(viewLifecycleOwner) {
            KeyboardUtils.showKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.beldaDorProjectNameEditText))
        }

        projectsListViewModel.noProjectsEvent.observe(viewLifecycleOwner) {
            KeyboardUtils.hideKeyboard(requireContext(), requireView().findViewById<EditText>(ViewIds.beldaDorProjectNameEditText))
        }

        // Shows the not-found notice through the notifier. Its callback tells the view model that
        // there are no projects.
        projectsListViewModel.emptyEvent.observe(viewLifecycleOwner) {
            navigator.showLorveNorNotFound(requireContext()) {
                projectsListViewModel.notifyNoProjects()
            }
        }

        // The error notice gets an empty callback, so closing it triggers nothing further.
        projectsListViewModel.badRequestEvent.observe(viewLifecycleOwner) { badRequest ->
            navigator.showPartnerServiceError(requireContext(), badRequest, {})
        }

        // The full path of a pick is onLorveNorClick, then selectProject, then this event. Only
        // this step writes to the shared view model.
        projectsListViewModel.projectSelectedEvent.observe(viewLifecycleOwner) { project ->
            lorveNorViewModel.setAssignmentFromProject(project)
        }
    }

    override fun onLorveNorClick(lorveNor: ProjectActivityTicket) {
        projectsListViewModel.selectProject(lorveNor)
    }

    private fun setupEditText() {
        val editText = requireView().findViewById<EditText>(ViewIds.beldaDorProjectNameEditText)
        styleHelper.updateView(
            view = editText,
            backgroundColorId = R.color.White,
            strokeColorId = R.color.LightGrayColor,
            strokeWidthId = R.dimen.edit_text_border_width,
            cornerRadiusId = R.dimen.edit_text_border_corner_radius
        )
        // Digits only, with the password variation. The single-line transformation set next
        // replaces the password masking, so the digits stay readable.
        editText.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        editText.transformationMethod = SingleLineTransformationMethod.getInstance()
        // With the field still empty, this hides the clear button. The counter also starts hidden.
        updateClearButtonVisibility()
        hideCharacterLimit()
    }

    private fun applyMaxLength() {
        maxLength?.let { limit ->
            val editText = requireView().findViewById<EditText>(ViewIds.beldaDorProjectNameEditText)
            // Assigning a new array removes any filters the field had before.
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(limit))
        }
    }

    private fun setupRecyclerView() {
        activity?.let { act ->
            beldaDorProjectsListAdapter = PartnerProjectsAdapter(act, this)
            requireView().findViewById<RecyclerView>(ViewIds.beldaDorProjectsRecyclerView).apply {
                layoutManager = LinearLayoutManager(act)
                adapter = beldaDorProjectsListAdapter
            }
        }
    }

    private fun setupListeners() {
        // The clear button empties the field. The resulting text change sends an empty search to
        // the view model.
        requireView().findViewById<ImageButton>(ViewIds.clearSearchButton).setOnClickListener { onClearClicked(it) }

        requireView().findViewById<EditText>(ViewIds.beldaDorProjectNameEditText).let { editText ->
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    projectsListViewModel.onSearchRequested()
                    true
                } else {
                    false
                }
            }

            searchTextWatcher = object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Runs on every change, including the setText from the clear button, so the
                    // clear button follows the text.
                    updateClearButtonVisibility()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun afterTextChanged(s: Editable) {
                    // Trimming decides the counter but not the clear button. For example, "  "
                    // trims to empty, so the counter is hidden while the untrimmed text keeps the
                    // clear button visible.
                    val searchText = s.toString().trim()
                    projectsListViewModel.updateSearchText(searchText)

                    if (searchText.isNotEmpty()) {
                        updateCharacterLimit()
                    } else {
                        hideCharacterLimit()
                    }
                }
            }.also { watcher ->
                editText.addTextChangedListener(watcher)
            }

            // Focus changes only the stroke colour: StandardGoldColor while focused and
            // LightGrayColor otherwise, matching the style set in setupEditText.
            editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                onSearchFocusChanged(editText, hasFocus)
            }

            editText.setOnKeyListener { _, keyCode, event -> isDismissKey(keyCode, event) }
        }
    }

    private fun onSearchFocusChanged(editText: EditText, hasFocus: Boolean) {
        if (hasFocus) {
            styleHelper.updateView(
                view = editText,
                backgroundColorId = R.color.White,
                strokeColorId = R.color.StandardGoldColor,
                strokeWidthId = R.dimen.edit_text_border_width,
                cornerRadiusId = R.dimen.edit_text_border_corner_radius
            )
        } else {
            styleHelper.updateView(
                view = editText,
                backgroundColorId = R.color.White,
                strokeColorId = R.color.LightGrayColor,
                strokeWidthId = R.dimen.edit_text_border_width,
                cornerRadiusId = R.dimen.edit_text_border_corner_radius
            )
        }
    }

    // Consumes key events whose key code is 0 or 1
    private fun isDismissKey(keyCode: Int, event: KeyEvent?) =
        keyCode == 0 || keyCode == 1

    private fun onClearClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // setText also fires the watcher, which sends the empty search to the view model and hides
        // the counter. The explicit hide repeats that.
        requireView().findViewById<EditText>(ViewIds.beldaDorProjectNameEditText).setText("")
        hideCharacterLimit()
    }

    private fun showProjectList() {
        requireView().findViewById<RecyclerView>(ViewIds.beldaDorProjectsRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.beldaDorProjectsProgressBar).visibility = View.GONE
    }

    private fun showLoading() {
        // INVISIBLE keeps the list's space while the progress bar shows.
        requireView().findViewById<RecyclerView>(ViewIds.beldaDorProjectsRecyclerView).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.beldaDorProjectsProgressBar).visibility = View.VISIBLE
    }

    private fun updateClearButtonVisibility() {
        // Checks the untrimmed text, so whitespace alone keeps both clear views visible.
        if (requireView().findViewById<EditText>(ViewIds.beldaDorProjectNameEditText).text.isEmpty()) {
            requireView().findViewById<ImageButton>(ViewIds.clearSearchButton).visibility = View.GONE
            requireView().findViewById<ImageView>(ViewIds.clearSearchImageView).visibility = View.GONE
        } else {
            requireView().findViewById<ImageButton>(ViewIds.clearSearchButton).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.clearSearchImageView).visibility = View.VISIBLE
        }
    }

    /**
     * Counts the untrimmed length. With a limit of 20 and the text " 12 ", it passes 4, not 2.
     * With no limit yet, the counter is hidden instead.
     */
    private fun updateCharacterLimit() {
        maxLength?.let { limit ->
            val currentLength = requireView().findViewById<EditText>(ViewIds.beldaDorProjectNameEditText).text.length
            CharLimitHelper.showLimit(requireContext(), requireView().findViewById<TextView>(ViewIds.limitCharactersTextView), currentLength, limit, "characters".normalize())
        } ?: hideCharacterLimit()
    }

    private fun hideCharacterLimit() {
        CharLimitHelper.hideLimit(requireView().findViewById<TextView>(ViewIds.limitCharactersTextView))
    }
}
