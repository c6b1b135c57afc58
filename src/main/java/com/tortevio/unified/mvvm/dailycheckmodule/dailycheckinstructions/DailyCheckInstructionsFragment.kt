/*
 * Shows a machine's daily check instructions as HTML in a WebView with three verdict buttons, and
 * drives the flow from view model state. onViewCreated styles, labels and wires the buttons,
 * registers the LiveData observers, then reads the machine from the activity intent and starts the
 * check. Button clicks go to the instructions view model. Its LiveData toggles the page and button
 * spinners, shows errors, sets the title and opens the check screen. A completed machine is passed
 * to the activity-scoped CheckViewModel, whose currentDailyCheck result finishes the check. Views
 * are looked up through a cache that onDestroyView clears.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.dailycheckmodule.dailycheckinstructions

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import actionbutton.ActionButtonStyler
import actionbutton.ActionButtonType

import app.errorhandling.ErrorHandler
import app.i18n.normalize

import dailycheck.CheckViewModel
import navigation.DailyCheckNavigation

import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment

import dailycheck.DailyCheckViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class DailyCheckInstructionsFragment : BaseFragment() {
    private val dialogHelper: ErrorHandler by lazy { getKoinScope().get() }
    /**
     * Holds the translated OK label so showButtons can restore it after showButtonProgress blanks
     * the button.
     */
    private var okButtonText: String = ""

    /**
     * This view model belongs to the fragment; checkViewModel below is shared at activity scope.
     */
    private val instructionsViewModel: DailyCheckViewModel by viewModel()
    private val checkViewModel: CheckViewModel by activityViewModel()

    /**
     * Chain for a completed check: completedMachine, then performCheck, then currentDailyCheck,
     * then finishCheck.
     */
    private fun observeViewModels() {
        // The HTML string is rendered directly with no base URL, as UTF-8.
        instructionsViewModel.instructions.observe(this, Observer { instructions ->
            (cachedViewById(ViewIds.instructionsWebView) as WebView).loadDataWithBaseURL(null, instructions, "text/html", "UTF-8", null)
        })

        // `== true` makes a null value count as not loading, so the WebView is shown.
        instructionsViewModel.startLoading.observe(this, Observer { isLoading ->
            if (isLoading == true) showLoading() else showWebView()
        })

        instructionsViewModel.submitLoading.observe(this, Observer { isLoading ->
            if (isLoading == true) showButtonProgress() else showButtons()
        })

        instructionsViewModel.error.observe(this, Observer { error ->
            activity?.also {
                // Runs only while an activity is attached; otherwise the error is dropped.
                dialogHelper.handleError(it, error, null)
            }
        })

        instructionsViewModel.status.observe(this, Observer { status ->
            status?.also {
                // A non-null status opens the check screen for that machine and status.
                DailyCheckNavigation.openCheck(this, it.machine, it.status)
            }
        })

        instructionsViewModel.machine.observe(this, Observer { machine ->
            setActionBarTitle(machine?.description ?: "")
        })

        instructionsViewModel.completedMachine.observe(this, Observer { machine ->
            machine?.also {
                checkViewModel.performCheck(it)
            }
        })

        // Every emission, including null, is handed to finishCheck, and so is a possibly null
        // activity.
        checkViewModel.currentDailyCheck.observe(this, Observer { dailyCheck ->
            DailyCheckNavigation.finishCheck(activity, dailyCheck)
        })
    }

    /**
     * Also called from the WebViewClient on page finish and on load error, so the spinner does not
     * stay up after a failed load.
     */
    private fun showWebView() {
        (cachedViewById(ViewIds.instructionsProgressBar) as ProgressBar).visibility = View.GONE
        (cachedViewById(ViewIds.instructionsWebView) as WebView).visibility = View.VISIBLE
    }

    private fun showButtons() {
        (cachedViewById(ViewIds.instructionsOkButtonProgressBar) as ProgressBar).visibility = View.GONE
        (cachedViewById(ViewIds.instructionsOkButton) as Button).text = okButtonText
        (cachedViewById(ViewIds.instructionsOkButton) as Button).isEnabled = true
    }

    /**
     * Each label is an i18n key turned into display text by normalize.
     */
    private fun setButtonLabels() {
        (cachedViewById(ViewIds.instructionsOkButton) as Button).text = "daily_check_button_ok".normalize()
        (cachedViewById(ViewIds.instructionsOkWithRemarkButton) as Button).text = "daily_check_button_ok_with_remark".normalize()
        (cachedViewById(ViewIds.instructionsNotOkButton) as Button).text = "daily_check_button_not_ok".normalize()
    }

    /**
     * OK calls submit, OK with remark calls markSucceeded, and Not OK calls markFailed.
     */
    private fun setListeners() {
        (cachedViewById(ViewIds.instructionsOkButton) as Button).setOnClickListener { instructionsViewModel.submit() }
        (cachedViewById(ViewIds.instructionsOkWithRemarkButton) as Button).setOnClickListener { instructionsViewModel.markSucceeded() }
        (cachedViewById(ViewIds.instructionsNotOkButton) as Button).setOnClickListener { instructionsViewModel.markFailed() }

        (cachedViewById(ViewIds.instructionsWebView) as WebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                showWebView()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                showWebView()
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the WebView's layout space while the spinner shows.
     */
    private fun showLoading() {
        (cachedViewById(ViewIds.instructionsWebView) as WebView).visibility = View.INVISIBLE
        (cachedViewById(ViewIds.instructionsProgressBar) as ProgressBar).visibility = View.VISIBLE
    }

    /**
     * Disabling the button blocks repeat submits while submitLoading is true.
     */
    private fun showButtonProgress() {
        (cachedViewById(ViewIds.instructionsOkButtonProgressBar) as ProgressBar).visibility = View.VISIBLE
        (cachedViewById(ViewIds.instructionsOkButton) as Button).text = ""
        (cachedViewById(ViewIds.instructionsOkButton) as Button).isEnabled = false
    }

    /**
     * attachToRoot is false because the fragment manager adds the view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.daily_check_instructions_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(cachedViewById(ViewIds.toolbar) as Toolbar)
        enableHomeButton()
        // Needed for onOptionsItemSelected to receive the toolbar home press.
        setHasOptionsMenu(true)

        (cachedViewById(ViewIds.instructionsWebView) as WebView).setBackgroundColor(Color.TRANSPARENT)
        ActionButtonStyler.styleButtonType(requireContext(), cachedViewById(ViewIds.instructionsOkButton) as Button, ActionButtonType.positive)
        ActionButtonStyler.styleButtonType(requireContext(), cachedViewById(ViewIds.instructionsOkWithRemarkButton) as Button, ActionButtonType.positive)
        ActionButtonStyler.styleButtonType(requireContext(), cachedViewById(ViewIds.instructionsNotOkButton) as Button, ActionButtonType.warning)
        setListeners()
        setButtonLabels()
        // This must run after setButtonLabels; reading it earlier would capture the layout's
        // default text instead of the translation.
        okButtonText = (cachedViewById(ViewIds.instructionsOkButton) as Button).text.toString()
        observeViewModels()

        // The machine comes from the host activity's intent; a missing activity passes null.
        val machine = DailyCheckNavigation.fromIntent(activity?.intent)
        instructionsViewModel.setMachine(machine)
        instructionsViewModel.startCheck()
    }

    /**
     * Returns null before the view exists or after it is destroyed; found views stay cached until
     * clearFindViewByIdCache.
     */
    fun cachedViewById(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views from the destroyed hierarchy so a recreated view is not served stale
        // instances.
        clearFindViewByIdCache()
    }

    /**
     * Home triggers the activity's back press; any other item is also reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                android.R.id.home -> {
                    activity?.onBackPressed()
                    true
                }
                else -> true
            }
}
