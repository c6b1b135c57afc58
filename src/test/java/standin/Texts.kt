package standin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The texts shown under [view]: each TextView's, but none that is blank or hidden itself or under a hidden view. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
