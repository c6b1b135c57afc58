/*
 * Both operations start from the InputMethodManager of the given context and return quietly when
 * the context is null or the service is missing. Hiding needs a window token: it takes the token
 * from the given view, or else from the activity found by unwrapping the context. Showing requests
 * focus on the view before asking for the keyboard. close, dismiss, hide and show only forward to
 * these two methods.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard. Without a view, hiding uses the focused view of the activity
 * the context belongs to.
 */
object KeyboardUtils {

    @JvmStatic
    @JvmOverloads
    fun hideKeyboard(context: Context?, view: View? = null) {
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // The token comes from the view if one is given, otherwise from the activity's window.
        // With neither, nothing is hidden.
        val token = view?.windowToken ?: context.findActivity()?.windowToken() ?: return
        manager.hideSoftInputFromWindow(token, 0)
        // Only a view that was passed in loses focus; the activity's focused view keeps it.
        view?.clearFocus()
    }

    @JvmStatic
    fun showKeyboard(context: Context?, view: View?) {
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // showSoftInput needs a view to type into, so a null view means nothing happens.
        view ?: return
        view.requestFocus()
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    @JvmOverloads
    fun closeKeyboard(context: Context?, view: View? = null) = hideKeyboard(context, view)

    @JvmStatic
    @JvmOverloads
    fun dismissKeyboard(context: Context?, view: View? = null) = hideKeyboard(context, view)

    @JvmStatic
    @JvmOverloads
    fun hide(context: Context?, view: View? = null) = hideKeyboard(context, view)

    @JvmStatic
    fun show(context: Context?, view: View?) = showKeyboard(context, view)

    /**
     * Walks down through the base contexts of wrapped contexts until it reaches an Activity. It
     * returns null for a context such as the application that wraps no activity.
     */
    private fun Context.findActivity(): Activity? {
        var current: Context? = this
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    /**
     * Falls back to the decor view when nothing has focus, so hiding still works before any field
     * has been touched.
     */
    private fun Activity.windowToken(): IBinder? =
        (currentFocus ?: window?.decorView)?.windowToken
}
