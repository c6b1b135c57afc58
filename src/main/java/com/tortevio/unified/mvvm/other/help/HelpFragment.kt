/*
 * Shows a help page in a WebView. When the view is created, the fragment sets up the toolbar,
 * reads a module from the launching activity's intent through HelpNavigator, passes it to
 * HelpViewModel and asks the view model to refresh. Each URL the view model emits on
 * messageLiveData goes to loadUrl. While a page loads, a progress bar stands in for the WebView.
 * Fragment pause, resume and view teardown are passed on to the WebView.
 */
package com.tortevio.unified.mvvm.other.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import app.i18n.normalize
import app.util.KeyboardUtils
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.view.base.BaseFragment
import help.HelpNavigator
import help.HelpViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class HelpFragment : BaseFragment() {

    private val viewModel by viewModel<HelpViewModel>()

    /**
     * Registers the fragment itself, not viewLifecycleOwner, as the lifecycle owner, and sends
     * every emitted value to loadUrl.
     */
    private fun observeUrl() {
        viewModel.messageLiveData.observe(this as LifecycleOwner, { loadUrl(it) })
    }

    /**
     * A null URL changes nothing on screen. Otherwise the spinner replaces the WebView until the
     * page finishes or fails. The client set here replaces the plain one installed in
     * onViewCreated.
     */
    private fun loadUrl(url: String?) {
        url?.also {
            showProgress()
            val webView = requireView().findViewById<WebView>(ViewIds.HELP_WEB_VIEW)
            webView.loadUrl(it)
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    showWebView()
                }

                // An error also reveals the WebView, so the spinner never stays up after a failed
                // load.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
                    super.onReceivedError(view, request, e)
                    showWebView()
                }
            }
        }
    }

    /**
     * Uses the nullable view, so a callback that arrives after the view is gone does nothing.
     */
    private fun showWebView() {
        view?.findViewById<ProgressBar>(ViewIds.HELP_PROGRESS_BAR)?.visibility = View.GONE
        view?.findViewById<WebView>(ViewIds.HELP_WEB_VIEW)?.visibility = View.VISIBLE
    }

    private fun showProgress() {
        view?.findViewById<ProgressBar>(ViewIds.HELP_PROGRESS_BAR)?.visibility = View.VISIBLE
        view?.findViewById<WebView>(ViewIds.HELP_WEB_VIEW)?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.help_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<WebView>(ViewIds.HELP_WEB_VIEW).stopLoading()
    }

    /**
     * Home hides the keyboard and then goes back. The method returns true for every item, which
     * marks it as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            KeyboardUtils.hideKeyboard(requireContext())
            activity?.onBackPressed()
        }
        return true
    }

    /**
     * Pauses the WebView's own processing while the fragment is paused. onResume below undoes
     * this.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<WebView>(ViewIds.HELP_WEB_VIEW).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WebView>(ViewIds.HELP_WEB_VIEW).onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<Toolbar>(ViewIds.TOOLBAR))
        setActionBarTitle("help_guide".normalize())
        setHasOptionsMenu(true)
        enableHomeButton()

        requireView().findViewById<WebView>(ViewIds.HELP_WEB_VIEW).apply {
            // This plain client handles pages until the first URL arrives from the view model.
            webViewClient = WebViewClient()
            // A color of 0 is fully transparent in ARGB, so the layout's background shows through
            // the page.
            setBackgroundColor(0)
            settings.javaScriptEnabled = true
        }

        observeUrl()

        // The module that HelpNavigator reads from the intent is passed to the view model before
        // refresh, so the refresh uses it.
        val module = HelpNavigator.getModuleFromIntent(activity?.intent)
        viewModel.setModule(module)
        viewModel.refresh()
    }
}
