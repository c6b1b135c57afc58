package app.i18n

import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

/**
 * Adds [toFragment] to [containerId] over the screens shown there (and this one, when it sits there), which stay
 * started, hidden, under it: what it hands back reaches their observers, and back shows them again as they were
 * (Fragment.replaceFragment removes the caller instead).
 */
fun Fragment.openOver(toFragment: Fragment, containerId: Int = R.id.fragmentContainer) {
    val manager = parentFragmentManager
    manager.beginTransaction().apply { manager.fragments.filter { it.id == containerId && (it === this@openOver || it.isVisible) }.forEach { hide(it) } }
        .add(containerId, toFragment).addToBackStack(null).commit()
}
