/*
 * Shows map items as ViewPager pages whose cells a CellHandler builds and binds, and reports
 * focus, selection and taps to a MapItemListener. When the user lands on a page, the adapter waits
 * 500 ms before it selects the item, expands the cell's MotionLayout and binds it. A page that is
 * left before then is never selected. Cells are found again by view tag: instantiateItem and
 * findCurrentHolder must both derive the tag through itemId.
 */
package app.mapoverlay2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.map.MapDrawableItem
import app.util.DensityUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class MapOverlayPagerAdapter(private val context: Context, private val viewPager: ViewPager, private val machinesMapOverlayCellHandler: CellHandler, val listener: MapItemListener?): PagerAdapter(), CellReadyListener {

    init {
        // Routes the handler's ready callbacks to onCellReady, which passes them on as
        // onCellSelected.
        machinesMapOverlayCellHandler.registerListener(this@MapOverlayPagerAdapter)
        viewPager.pageMargin = DensityUtils.dpToPx(20.0).toInt()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Only the start of a user drag reaches the handler; the idle and settling states
                // are ignored.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    machinesMapOverlayCellHandler.onDragStarted()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                val item = items[position]

                // Leaving a selected page collapses its cell at once and clears the selection, so
                // nothing is selected while the delay runs.
                if (selectedItem != null && selectedItem != item) {
                    findCurrentHolder()?.motionLayout?.transitionToStart()
                    selectedItem = null
                }

                scheduleSelect(item)
            }

        })
    }

    /**
     * Set only when the delay in scheduleSelect ends; instantiateItem compares ids against it so
     * that a rebuilt cell starts expanded.
     */
    var selectedItem: MapDrawableItem? = null
    /**
     * getItemPosition returns POSITION_NONE, so after notifyDataSetChanged every page is rebuilt
     * from this list.
     */
    var items: List<MapDrawableItem> = listOf()

    /**
     * Holder expanded by the last updateSelection call, kept so that the next call can collapse
     * it.
     */
    private var currentHolder: CellHolder? = null

    private fun findCurrentHolder(): CellHolder? {
        // This matches because instantiateItem tagged each page with the same value; for example,
        // id 7 becomes the tag 7L, and Long equality finds it.
        return viewPager.findViewWithTag<View>(itemId(selectedItem))?.let {
            machinesMapOverlayCellHandler.holderFor(it)
        }
    }

    private fun itemId(item: MapDrawableItem?): Long? {
        return item?.id?.toLong()
    }

    private var pendingTimer: Disposable? = null
    private val delayMillis = 500

    private fun cancelPending() {
        pendingTimer?.dispose()
        pendingTimer = null
    }

    // Selects the item only after a short delay, so fast swiping does not select every page passed.
    private fun scheduleSelect(item: MapDrawableItem) {
        cancelPending()
        // Each new page restarts the 500 ms timer: swiping through items 2, 3 and 4 within half a
        // second selects only item 4.
        pendingTimer = Single.timer(delayMillis.toLong(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                selectedItem = item
                val holder = findCurrentHolder()
                if (holder != null) {
                    holder.motionLayout?.transitionToEnd()
                    machinesMapOverlayCellHandler.bindCell(holder, item)
                }
                listener?.onCellFocused(item)
                // The timer has already fired; this only drops the finished Disposable so that a
                // later cancel has nothing to dispose.
                cancelPending()
            }
    }

    override fun onCellReady(handler: CellHandler, item: MapDrawableItem) {
        listener?.onCellSelected(item)
    }

    override fun destroyItem(container: ViewGroup, position: Int, anObject: Any) {
        (container as ViewPager).removeView(anObject as View)
    }

    override fun getCount()= items.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val it = items[position]
        // The check compares ids rather than identity, so a recreated page for the selected item
        // is still recognized.
        val selected = selectedItem?.id == it.id
        val view = machinesMapOverlayCellHandler.createCellView(context, container, it, selected)
        view.tag = itemId(it)
        val holder = machinesMapOverlayCellHandler.holderFor(view)
        holder.contentLayout.setOnClickListener { _ ->
            listener?.onCellTapped(it)
        }
        if (selected) {
            holder.motionLayout.transitionToEnd()
        }
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, anObject: Any) = view == anObject

    /**
     * This makes ViewPager destroy and re-instantiate every page on notifyDataSetChanged instead
     * of keeping stale views.
     */
    override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE

    fun updateSelection() {
        // The index is -1 when nothing is selected or the selected id is no longer in items, and
        // then the current page stays.
        val index = items.indexOfFirst { selectedItem != null && it.id == selectedItem?.id }
        if (index >= 0 && index < items.size) {
            viewPager.setCurrentItem(index)
        }
        // Collapses the cell expanded by the previous call before the selected one is expanded.
        currentHolder?.motionLayout?.transitionToStart()
        val holder = findCurrentHolder()
        holder?.motionLayout?.transitionToEnd()
        currentHolder = holder
    }
}
