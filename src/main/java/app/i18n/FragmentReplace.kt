package app.i18n

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Shows [fragment] in the container that holds this fragment, in its place, and puts the change on
 * the back stack so that Back brings this fragment back.
 */
fun Fragment.replaceFragment(fragment: Fragment) {
    val containerId = (requireView().parent as View).id
    parentFragmentManager.beginTransaction()
        .replace(containerId, fragment)
        .addToBackStack(null)
        .commit()
}

@JvmName("replaceFragmentFrom")
fun replaceFragment(from: Fragment, fragment: Fragment) = from.replaceFragment(fragment)
