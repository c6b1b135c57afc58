/*
 * Base bottom sheet that opens fully expanded, skips the collapsed state and reports closing to
 * subclasses through `onSheetHidden`. Sheet behavior is configured in a show listener attached in
 * `onCreateDialog`. Its callback treats a collapse, or a slide reaching offset 0, as hidden and
 * dismisses the sheet. Cancelling also reports hidden. Constructor flags control whether the sheet
 * can be swiped away and whether it is cancelable. Call permissions and the view cache follow the
 * same pattern as the fragment base.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.tortevio.unified.view.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.calling.permission.CallPermissionHandler
import com.google.android.material.R
import org.koin.android.ext.android.getKoinScope

/**
 * Custom bottom sheet dialog fragment
 */
abstract class CustomBottomSheetDialogFragment(
    private val hideable: Boolean = true,
    private val cancelable: Boolean = true
) : BottomSheetDialogFragment() {
    
    /**
     * Cache for view references
     */
    val viewCache = mutableMapOf<Int, View>()
    private val callHandler: CallPermissionHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    /**
     * Called when sheet is hidden - implement in subclasses
     */
    abstract fun onSheetHidden()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in `onCreate`, before `onCreateDialog` builds the dialog, so the theme applies.
        setStyle(STYLE_NORMAL, com.tortevio.vallevel.R.style.AppTheme_BottomSheetDialogStyle)
        // When false, back presses and outside touches do not dismiss the sheet, and `onCancel` is
        // not reached that way.
        isCancelable = cancelable
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast relies on `BottomSheetDialogFragment` returning a `BottomSheetDialog`.
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // Runs on each show, so a re-shown dialog adds another callback to the same behavior.
            setOnShowListener {
                configureBottomSheet(this)
            }
        }
    }

    /**
     * Configures the bottom sheet behavior once the dialog is shown
     */
    private fun configureBottomSheet(dialog: BottomSheetDialog) {
        // This `R` is the Material library's, imported above. If the container is missing, nothing
        // is configured.
        dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).apply {
                // With peek height 0 and collapsed skipped, the sheet moves between expanded and
                // off-screen.
                setState(BottomSheetBehavior.STATE_EXPANDED)
                setFitToContents(true)
                setPeekHeight(0)
                setSkipCollapsed(true)
                setHideable(hideable)

                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // A collapsed sheet sits at peek height 0, so it is treated as hidden.
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            onSheetHidden()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // Offset 1 is expanded and 0 is the collapsed position, which is
                        // off-screen here. This branch can fire alongside the collapsed state
                        // change and `onCancel`, so `onSheetHidden` may run more than once per
                        // close.
                        if (slideOffset == 0f) {
                            onSheetHidden()
                            // Dismisses through the fragment so the fragment is removed, not just
                            // the dialog.
                            this@CustomBottomSheetDialogFragment.dismiss()
                        }
                    }
                })
            }
        }
    }

    /**
     * Makes the background of the view's parent transparent
     */
    protected fun makeParentTransparent(view: View) {
        (view.parent as? View)?.setBackgroundColor(
            ContextCompat.getColor(requireContext(), android.R.color.transparent)
        )
    }

    /**
     * Helper for making phone calls
     */
    protected fun makePhoneCall(phoneNumber: String) {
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
        clearViewCache()
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        // Back presses or outside touches also count as hidden, in addition to swipes.
        onSheetHidden()
    }
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result goes to the call handler used by `makePhoneCall`, regardless of
        // `requestCode`.
        callHandler.onPermissionResult(requestCode, permissions, grantResults)
    }
}
