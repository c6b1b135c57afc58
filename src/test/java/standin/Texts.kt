package standin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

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
