/*
 * Feeds a FragmentPagerAdapter from a list of tab items: the provider builds each page's Fragment,
 * and each item's title labels its tab.
 */
package app.paging

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagingAdapter(private val context: Context, fm: FragmentManager, private val dataSource: FragmentProvider)
    : FragmentPagerAdapter(fm) {

    var items: List<PagingTabItem> = emptyList()

    /**
     * Positions index straight into items, so they must lie within its size.
     */
    override fun getItem(position: Int): Fragment {
        val item = items[position]
        return dataSource.createFragment(item)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return items[position].title
    }
}
