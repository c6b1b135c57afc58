package app.i18n

import androidx.fragment.app.Fragment

/**
 * Shows [fragment] in place of [from], the way Fragment.replaceFragment does.
 */
fun replaceFragment(from: Fragment, fragment: Fragment) = from.replaceFragment(fragment)
