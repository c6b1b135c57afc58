/*
 * Shows table details as a standalone screen: after the parent's view setup it reveals the toolbar
 * layout, passes the toolbar to setupToolbar and turns on the options menu. Views are found by id
 * through a cache that fills on first lookup and is emptied when the view is destroyed, so views
 * from an old view hierarchy are not returned.
 */
package com.tortevio.unified.mvvm.common.tabledetails

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.tortevio.unified.ViewIds
import kotlin.reflect.KClass
import tabledetails2.TableDetailsViewModel

/**
 *  This is non embedded version of the EmbeddedTableDetailsFragment.
 *  For the common functionality see [EmbeddedTableDetailsFragment].
 */

abstract class TableDetailsFragment<T : TableDetailsViewModel>(
    aClass: KClass<T>
) : EmbeddedTableDetailsFragment<T>(aClass) {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getCachedView(ViewIds.toolbarLayout) as RelativeLayout).setVisibility(View.VISIBLE)

        val toolbar: Toolbar = getCachedView(ViewIds.toolbar) as Toolbar
        setupToolbar(toolbar)
        setHasOptionsMenu(true)
    }

    open fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        // A missing id, or a call made before the view exists, returns null and caches nothing, so
        // a later call looks the view up again.
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
