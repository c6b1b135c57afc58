/*
 * Base for this app's fragments that ties screen analytics and phone-call permissions into the
 * lifecycle. Both services are resolved lazily from the fragment's Koin scope. The screen is
 * logged on every resume. Permission results are forwarded to the same call handler that
 * `makePhoneCall` uses. The view cache is emptied whenever the view is destroyed. The toolbar
 * helpers act only when the host activity is an `AppCompatActivity`.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.view.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsApi
import app.calling.permission.CallPermissionHandler
import org.koin.android.ext.android.getKoinScope

/**
 * Base fragment class with common functionality
 */
abstract class BaseFragment : Fragment() {

    /**
     * Resolved from the Koin scope on first access, normally the first `onResume`, rather than at
     * construction.
     */
    private val tracker: AnalyticsApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get(parameters = null)
    }
    /**
     * One handler instance serves both `makePhoneCall` and the permission callback, so a result
     * reaches the handler that started the call.
     */
    private val callHandler: CallPermissionHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    /**
     * Uses the runtime subclass name, so a subclass `ProfileFragment` logs as "ProfileFragment".
     */
    protected val screenName: String
        get() = javaClass.simpleName

    /**
     * Cache for view references
     */
    val viewCache = mutableMapOf<Int, View>()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result is forwarded without checking `requestCode`, after the default handling.
        callHandler.onPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including returns from background or back-stack pops, so one screen
        // can be logged many times.
        tracker.logScreen(screenName)
    }

    /**
     * Common toolbar setup
     */
    protected fun setupToolbar(toolbar: Toolbar) {
        (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
    }

    /**
     * Common action bar home button setup
     */
    protected fun enableHomeButton() {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            // The up arrow and home icon are switched together; `disableHomeButton` reverses both.
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Disable home button if needed
     */
    protected fun disableHomeButton() {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
        }
    }

    /**
     * Common function to set activity title
     */
    protected fun setActionBarTitle(title: String) {
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(title)
    }

    /**
     * Common function to make phone call
     */
    protected fun makePhoneCall(phoneNumber: String) {
        // Passes this fragment as the host for the call.
        callHandler.startCall(this, phoneNumber)
    }

    /**
     * Clears all cached views; called when the view is destroyed
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after `super` so cached views, which belong to the destroyed hierarchy, are not
        // held while the fragment itself lives on.
        clearViewCache()
    }
}
