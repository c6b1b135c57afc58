package standin

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** The texts shown under [view]: each TextView's, but none that is blank or hidden itself or under a hidden view. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the nearest clickable view around the view of [screen] that shows [text], once shown; fails with what it shows. */
fun tap(screen: Activity, text: String) =
    generateSequence(runCatching { idleUntil { viewWithText(screen.window.decorView, text)?.takeIf { it.isShown } } }
        .getOrElse { throw AssertionError("no $text in ${texts(screen.window.decorView)}", it) }) { it.parent as? View }
        .first { it.hasOnClickListeners() || it is CompoundButton }.performClick()

/** The view under [view] that shows [text]. */
fun viewWithText(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewWithText(view.getChildAt(it), text) }
    else -> null
}

/**
 * Touches the middle of the shown part of [view] as a finger does, once scrolled to it: down, then up, through its
 * window, so that a view laid over it or a list that takes the touch gets it first; then runs what the touch posted.
 * Fails where [view] is not shown or a dialog or popup window stands over its window.
 */
fun touch(view: View) {
    view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
    shadowOf(Looper.getMainLooper()).idle()
    val shown = Rect()
    check(view.isShown && view.getGlobalVisibleRect(shown)) { "$view is not shown" }
    @Suppress("UNCHECKED_CAST")
    val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
        .get(WindowManagerGlobal.getInstance()) as List<View>
    val over = windows.drop(windows.indexOf(view.rootView) + 1).filter {
        it.isShown && (it.layoutParams as? WindowManager.LayoutParams)?.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
    }
    check(over.isEmpty()) { "$view is under another window: ${over.flatMap(::texts)}" }
    val time = SystemClock.uptimeMillis()
    for ((action, at) in listOf(MotionEvent.ACTION_DOWN to time, MotionEvent.ACTION_UP to time + 50)) {
        val event = MotionEvent.obtain(time, at, action, shown.exactCenterX(), shown.exactCenterY(), 0)
        view.rootView.dispatchTouchEvent(event)
        event.recycle()
    }
    shadowOf(Looper.getMainLooper()).idle()
}
