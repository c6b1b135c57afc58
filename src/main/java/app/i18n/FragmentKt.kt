package app.i18n

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.tortevio.vallevel.R

/**
 * Each call adds another listener, removed when the fragment's view (or, without a view, the
 * fragment) is destroyed, so action runs once per registration on a match.
 */
fun Fragment.notifyWhenShownInFragmentsStack(action: (() -> Unit)?) {
    // When the fragment has no manager, nothing is registered.
    fragmentManager?.let {
        val listener = androidx.fragment.app.FragmentManager.OnBackStackChangedListener {
            fragmentManager?.also { manager ->
                val currentIndex = manager.backStackEntryCount
                val fragments = manager.fragments
                // Notify only when this fragment sits at the index given by the back stack depth.
                if (currentIndex in 0 until fragments.size) {
                    if (fragments[currentIndex] === this) {
                        action?.invoke()
                    }
                }
            }
        }
        it.addOnBackStackChangedListener(listener)
        (if (view != null) viewLifecycleOwner else this).lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                it.removeOnBackStackChangedListener(listener)
            }
        })
    }
}

/**
 * Removal and addition share one transaction with a back stack entry, so back reverses both; the
 * last two animations play on pop.
 */
fun Fragment.replaceFragment(toFragment: Fragment, containerId: Int = R.id.fragmentContainer) {
    val transaction = fragmentManager?.beginTransaction()
    transaction?.setCustomAnimations(
        R.anim.enter_from_right,
        R.anim.exit_to_left,
        R.anim.enter_from_left,
        R.anim.exit_to_right
    )
        ?.remove(this)
        ?.add(containerId, toFragment)
        ?.addToBackStack(null)
        ?.commit()
}

fun Fragment.popBackStack() {
    // A null name with INCLUSIVE pops every entry.
    fragmentManager?.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
}
