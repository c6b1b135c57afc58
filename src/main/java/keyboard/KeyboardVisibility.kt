package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Reports when the soft keyboard opens or closes in an activity, judged from how much of the
 * window the keyboard covers: more than a quarter of the root view's height counts as open. The
 * listener is told of each change, and is dropped when the owner or the activity is destroyed.
 */
object KeyboardVisibility {

    private const val KEYBOARD_SHARE = 0.25

    fun setEventListener(activity: Activity, owner: LifecycleOwner, listener: (Boolean) -> Unit) {
        val root = activity.window.decorView.rootView
        var visible: Boolean? = null
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (activity.isDestroyed) return@OnGlobalLayoutListener
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            val covered = root.height - frame.bottom
            val nowVisible = root.height > 0 && covered > root.height * KEYBOARD_SHARE
            if (nowVisible != visible) {
                visible = nowVisible
                listener(nowVisible)
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) root.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        })
    }
}
