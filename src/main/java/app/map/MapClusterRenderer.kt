/*
 * Turns clustered map items into bitmap markers: a cluster becomes a count bubble, and a single
 * item becomes its icon with a title label and an optional status badge. Each icon is first built
 * as an Android view layout, wrapped in a MapMarkerIcon with its anchor, converted to a bitmap and
 * set on the marker options. Rendering a cluster hides the circle overlays of its members, and
 * rendering an item alone shows its circle again, so circles follow what is drawn. A flag set from
 * outside can switch clustering off, so that every item is drawn on its own.
 */
package app.map

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.BitmapUtils
import com.tortevio.vallevel.R
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.clustering.Cluster
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager

class MapClusterRenderer(mContext: Context, map: GoogleMap, clusterManager: ClusterManager<MapClusterItem>)
    : DefaultClusterRenderer<MapClusterItem>(mContext, map, clusterManager) {

    private val context = mContext


    /**
     * Read by shouldRenderAsCluster on each render; while false, even multi-item clusters are
     * drawn as separate items. It starts true and is flipped by setClusterEnabled.
     */
    private var clusterEnabled = true


    /**
     * The marker image and the count text are both centred in one RelativeLayout, and the text is
     * added last so it draws over the image. The 0.5/0.5 anchor centres the bubble on the cluster
     * position.
     */
    private fun createClusterIcon(count: Int): MapMarkerIcon {
        val layout = RelativeLayout(context)
        layout.layoutParams =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val countText = TextView(context)
        val textLayoutParams =  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        countText.layoutParams = textLayoutParams
        countText.setTextColor(Color.BLACK)
        countText.text = count.toString()
        countText.textSize = 12f
        countText.setTypeface(countText.typeface, Typeface.BOLD)
        countText.gravity = Gravity.CENTER
        // Fixed 25 px padding on each side sets the text's minimum footprint inside the bubble,
        // whatever the digit count.
        countText.setPadding(25, 25, 25, 25)


        val icon = ImageView(context)
        val iconlayoutParams =  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        iconlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        icon.layoutParams = iconlayoutParams
        icon.setImageResource(R.drawable.map_marker_cluster)


        layout.addView(icon)
        layout.addView(countText)

        return MapMarkerIcon(layout, 0.5f, 0.5f)
    }

    /**
     * Lays the icon, at a fixed dimension-resource size, to the left of the title label, which has
     * a left margin. The anchor is placed at the icon's centre rather than the row's, so the icon
     * and not the label sits on the item's position.
     */
    private fun createItemIcon(item: MapDrawableItem): MapMarkerIcon {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL

        val imageView = ImageView(context)
        val size = context.resources.getDimension(R.dimen.map_marker_icon_size).toInt()
        val params = LinearLayout.LayoutParams(size, size)
        imageView.layoutParams = params
        imageView.setImageResource(item.iconRes)
        layout.addView(imageView)


        val textView = TextView(context)
        textView.setTextColor(Color.BLACK)
        textView.text = item.title
        textView.textSize = 13f
        textView.setBackgroundResource(R.drawable.map_drawable_item_shape)
        val horizontalPadding = context.resources.getDimension(R.dimen.map_text_view_horizontal_padding).toInt()
        val verticalPadding = context.resources.getDimension(R.dimen.map_text_view_vertical_padding).toInt()
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

        val textViewParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val textViewLeft = context.resources.getDimension(R.dimen.map_text_view_left).toInt()
        textViewParams.setMargins(textViewLeft, 0, 0, 0)
        textView.layoutParams = textViewParams

        layout.addView(textView)

        // Measuring with UNSPECIFIED lets the row take its natural size, so measuredWidth is known
        // here, before the view is turned into a bitmap.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        var anchorU = 0f

        val layoutWidth = layout.measuredWidth.toFloat()
        if (layoutWidth > 0){
            // The anchor is the icon's half width as a fraction of the whole row. For example, a
            // 40 px icon in a 200 px row gives 20 / 200 = 0.1. A zero width leaves the anchor at 0
            // and avoids dividing by zero.
            anchorU = (size / 2.0).toFloat() / layoutWidth
        }

        val statusIcon = item.statusIcon
        // Without a status icon, the measured row itself is the marker view.
        if (statusIcon == null){
            return MapMarkerIcon(layout, anchorU, 0.5f, item)
        }
        else{
            // Wrapping the row in a RelativeLayout lets the badge overlap its top-start corner;
            // the anchor still comes from the inner row's measured width.
            val statusLayout = RelativeLayout(context)
            statusLayout.layoutParams =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            statusLayout.addView(layout)

            val statusIconImageView = ImageView(context)
            val statusIconSize = context.resources.getDimension(R.dimen.map_marker_status_icon_size).toInt()
            val statusIconParams = RelativeLayout.LayoutParams(statusIconSize, statusIconSize)
            statusIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            statusIconParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            statusIconImageView.layoutParams = statusIconParams
            statusIconImageView.setImageResource(statusIcon)
            statusLayout.addView(statusIconImageView)

            return MapMarkerIcon(statusLayout, anchorU, 0.5f, item)
        }
    }

    // Draws a cluster as a count bubble on top and hides the circles of its items.
    override fun onBeforeClusterRendered(cluster: Cluster<MapClusterItem>, markerOptions: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions)
        val icon = createClusterIcon(cluster.size)
        // Counts are drawn as plain Android views, so each one must become a bitmap before the map
        // can use it as a marker icon.
        val bitmap = BitmapUtils.toBitmap(icon.markerView)

        markerOptions
            .anchor(icon.anchorU, icon.anchorV)
            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            .zIndex(Float.MAX_VALUE)

        // Members' circles are hidden while they are grouped; each circle reappears in
        // onBeforeClusterItemRendered once its item is drawn alone again.
        for (clusterItem in cluster.items) {
            clusterItem.marker?.isVisible = false
        }
    }

    // Draws a single item with its icon and title and shows its circle.
    override fun onBeforeClusterItemRendered(item: MapClusterItem, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        if (item != null){
            val icon = createItemIcon(item.mapDrawableItem)
            val bitmap = BitmapUtils.toBitmap(icon.markerView)

            markerOptions?.anchor(icon.anchorU, icon.anchorV)
                ?.icon(BitmapDescriptorFactory.fromBitmap(bitmap))

            // Items without a circle have a null marker, so this call does nothing for them.
            item.marker?.isVisible = true
        }
    }

    // Tags the rendered marker with the item id so it can be found for selection.
    override fun onClusterItemRendered(item: MapClusterItem, marker: Marker) {
        super.onClusterItemRendered(item, marker)
        // The item id, an Int, is what MapController.selectItem reads back with "as? Int" to raise
        // the chosen marker.
        marker?.tag = item?.mapDrawableItem?.id
    }


    // Clusters only groups of more than one item, and only while clustering is enabled.
    override fun shouldRenderAsCluster(cluster: Cluster<MapClusterItem>): Boolean {
        return cluster.size > 1 && clusterEnabled
    }

    /**
     * Called by MapController on every camera move; the new value is used whenever
     * shouldRenderAsCluster next runs.
     */
    fun setClusterEnabled(enabled: Boolean){
        clusterEnabled = enabled
    }

}
