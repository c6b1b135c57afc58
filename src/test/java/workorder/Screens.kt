package workorder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import standin.viewWithText
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.idleUntil

// Screens as the program opens them: the screen a screen started, built as the system builds it, and its result
// handed back.

/** The screen [from] started, as the system starts it; [pause] moves [from] behind it. */
fun opened(from: Activity, pause: () -> Unit = {}): Pair<Intent, ActivityController<Activity>> {
    val intent = idleUntil { shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    pause()
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return intent to Robolectric.buildActivity(type, intent).setup()
}

fun opened(from: ActivityController<Activity>) = opened(from.get()) { from.pause() }

/** [screen] has finished: its result goes back to [to], which comes to the front again. */
fun back(to: ActivityController<Activity>, request: Intent, screen: Activity) {
    idleUntil { screen.isFinishing.takeIf { it } }
    shadowOf(to.get()).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    to.resume()
}

fun shows(screen: Activity, text: String): View =
    idleUntil { viewWithText(screen.window.decorView, text)?.takeIf { it.isShown } }

/** The view of [screen] that shows [text], once on the screen: drawn frames, as a device draws them, in which a pager
 *  scrolls to the page that a tab chose. */
fun onScreen(screen: Activity, text: String): View {
    val root = screen.window.decorView
    val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888))
    return idleUntil {
        root.draw(frame)
        viewWithText(root, text)?.takeIf { it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }
    }
}

/** The list row that holds [view]. */
fun rowOf(view: View): View = generateSequence(view) { it.parent as? View }.first { it.parent is RecyclerView }

/** The text fields under [view]. */
fun editTexts(view: View): List<EditText> = when (view) {
    is EditText -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
    else -> emptyList()
}
