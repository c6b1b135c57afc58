/*
 * Supplies the Fragment shown for each tab item in a pager.
 */
package app.paging

import androidx.fragment.app.Fragment

interface FragmentProvider {
    fun createFragment(item: PagingTabItem): Fragment
}
