/*
 * Shows each trip as a ViewPager page with dates, addresses, an optional driver or machine footer
 * and route icons chosen by usage type. Each page is tagged with its trip's sort time, so
 * findSelectedHolder can find the selected page again. A swipe away from a selected trip clears
 * selectedTrip and reports the new trip to listener through a disposable Rx chain that replaces
 * any report still pending.
 */
package app.tripdetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.fleet2.UsageType
import app.format.DistanceFormatter
import app.i18n.formatDate
import app.i18n.normalize
import app.journal.entity.Trip
import app.machines3.NameType
import app.mapping.TripFormatting
import app.util.DensityUtils
import com.tortevio.vallevel.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class TripDetailsAdapter(private val context: Context, private val viewPager: ViewPager, val listener: TripSelectionListener?) : PagerAdapter() {

    /**
     * The page listener reads trips and selectedTrip, which are declared below; this works because
     * it runs only on page events, after construction has finished.
     */
    init {
        viewPager.pageMargin = DensityUtils.dpToPx(20.0).toInt()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                val trip = trips[position]
                // Only a swipe away from an existing selection acts; with no selection, listener
                // is not notified. The old page is looked up before selectedTrip is cleared,
                // because findSelectedHolder keys on it.
                if (selectedTrip != null && selectedTrip != trip) {
                    findSelectedHolder()?.motionLayout?.E0()
                    selectedTrip = null
                    scheduleSelection(trip)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    var shortDates = false

    var labelField: NameType? = null

    var selectedTrip: Trip? = null

    var defaultStatus: UsageType = UsageType.unspecified

    var trips = emptyList<Trip>()

    private var lastHolder: TripRouteViewHolder? = null

    private var pendingSelection: Disposable? = null
    private val selectionDelayMs = 500L // ms
    /**
     * Returns null when nothing is selected or when the selected page is not attached; each call
     * wraps the view in a new TripRouteViewHolder.
     */
    private fun findSelectedHolder(): TripRouteViewHolder? {
        return viewPager.findViewWithTag<View?>(getTagFor(selectedTrip))?.let { TripRouteViewHolder(it) }
    }

    private fun disposePending() {
        pendingSelection?.dispose()
        pendingSelection = null
    }

    /**
     * The earlier chain is disposed first, so only the latest trip can reach listener; the
     * callback then clears pendingSelection itself.
     */
    private fun scheduleSelection(trip: Trip) {
        disposePending()
        pendingSelection = Single.L(selectionDelayMs, TimeUnit.MILLISECONDS).B(AndroidSchedulers.a()).G {
            listener?.onTripSelected(trip)
            disposePending()
        }
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val trip = trips[position]

        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.trip_details_trip_layout, container, false)

        // Trips with equal sort times share a tag, and findViewWithTag returns the first match.
        layout.tag = getTagFor(trip)

        val holder = TripRouteViewHolder(layout)

        if (labelField != null) {
            holder.footerText.visibility = View.VISIBLE

            when (labelField) {
                NameType.driverName -> holder.footerText.text = trip.driverName
                NameType.machineName -> holder.footerText.text = trip.machineName
                else -> { /* ignored */ }
            }
        }
        else {
            holder.footerText.visibility = View.GONE
        }

        if (TripFormatting.isAdjustment(trip)) {
            holder.titleText.text = trip.startTime?.formatDate("dd/MM/yyyy, HH:mm") ?: ""
            holder.detailText.text = normalize("adjustment_trip_created_at")
            holder.subtitleText.text = DistanceFormatter.formatKilometers(trip.tripDistanceKm, withUnit = true)
            holder.valueText.text = normalize("adjustment_trip")
        }
        else {
            val dateFormat = if (shortDates) "dd MMM yyy" else "dd MMM yyyy, HH':'mm"
            holder.titleText.text = trip.startTime?.formatDate(dateFormat) ?: ""
            holder.subtitleText.text = trip.endTime?.formatDate(dateFormat) ?: ""
            holder.detailText.text = trip.startAddressWithoutPostCodeAndCity
            holder.valueText.text = trip.endAddressWithoutPostCodeAndCity
        }

        // Here the selection is matched by sort time: the selected page gets defaultStatus icons
        // and C0, and the other pages get their own tripType icons.
        selectedTrip?.let {
            val isSelected = TripFormatting.hasSameSortTime(it, trip)

            bindImages(holder, if (isSelected) defaultStatus else trip.tripType)
            if (isSelected) {
                holder.motionLayout.C0()
            }
        } ?: run {
            bindImages(holder, trip.tripType)
        }

        container.addView(layout)

        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        (container as ViewPager).removeView(view as View)
    }

    override fun isViewFromObject(view: View, anObject: Any): Boolean {
        return view == anObject
    }

    override fun getCount(): Int {
        return trips.size
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page, so changes to trips,
     * selectedTrip, labelField or shortDates take effect.
     */
    override fun getItemPosition(anObject: Any): Int {
        return POSITION_NONE
    }

    /**
     * Sets defaultStatus icons on the selected page in place, without rebuilding it.
     */
    fun rebindSelected() {
        findSelectedHolder()?.let { bindImages(it, defaultStatus) }
    }

    fun scrollToSelected() {
        // indexOfFirst gives -1 when nothing matches, and the range check then keeps the current
        // page.
        val selectedIndex = trips.indexOfFirst { trip -> selectedTrip?.let { TripFormatting.hasSameSortTime(it, trip) } ?: false }

        if (selectedIndex in trips.indices) {
            viewPager.currentItem = selectedIndex
        }

        // Calls E0 on the page tracked last time, then C0 on the selected page if it is attached,
        // and remembers that page for the next call.
        lastHolder?.motionLayout?.E0()

        val nextHolder = findSelectedHolder()
        nextHolder?.motionLayout?.C0()
        lastHolder = nextHolder
    }

    private fun bindImages(holder: TripRouteViewHolder, type: UsageType) {
        holder.tertiaryIcon.setImageResource(TripFormatting.getLineIconForType(type))
        holder.primaryIcon.setImageResource(TripFormatting.getStartPointIconForType(type))
        holder.secondaryIcon.setImageResource(TripFormatting.getEndPointIconForType(type))
    }

    /**
     * A null tag matches no page, so findSelectedHolder then returns null.
     */
    private fun getTagFor(trip: Trip?): Long? {
        return if (trip == null) null else TripFormatting.getSortTimeMillis(trip)
    }

}
