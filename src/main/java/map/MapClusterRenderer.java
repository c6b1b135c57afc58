/*
 * Draws markers for MapItem objects through the maps-utils clustering renderer, replacing the
 * default images with views built in code and converted to bitmaps. A group of several items shows
 * as a cluster image with the item count centred on it, and a single item shows as its icon
 * followed by a text label. Each builder returns a ClusterIcon pairing the view with its anchor
 * point. The onBefore...Rendered hooks apply that anchor to the MarkerOptions, with a z-index that
 * keeps clusters above single items. The public clusteringEnabled flag, which MapController sets
 * as the zoom changes, can switch clustering off.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevio.vallevel.R;

import app.util.BitmapUtils;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapClusterRenderer extends DefaultClusterRenderer<MapItem>{

	/**
	 * Holds a marker view together with the anchor, as fractions of the bitmap's width and height,
	 * that is placed on the map position.
	 */
	private class ClusterIcon
	{
		private float anchorU, anchorV;
		private View view;
		
		ClusterIcon(View view, float anchorU, float anchorV)
		{
			this.view = view;
			this.anchorU = anchorU;
			this.anchorV = anchorV;
		}

		public float getAnchorU() {
			return anchorU;
		}
		
		public float getAnchorV() {
			return anchorV;
		}
		
		public View getView() {
			return view;
		}

	}
	
    private Context context;
    /**
     * Read in shouldRenderAsCluster and written from outside, so a change takes effect the next
     * time clusters are rendered.
     */
    public boolean clusteringEnabled = true;

    public MapClusterRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

	/**
	 * Both the image and the count text are centred in a RelativeLayout, so the number sits over
	 * the middle of the cluster graphic and the anchor is the bitmap's centre.
	 */
	private ClusterIcon createClusterIcon(int size)
	{
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		
		TextView tv = new TextView(context);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tv.setLayoutParams(tvParams);
		tv.setId((int) System.currentTimeMillis());
		tv.setTextColor(Color.BLACK);
		tv.setText(String.valueOf(size));
		tv.setTextSize(12.0f);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		tv.setGravity(Gravity.CENTER);
		// Padding is in pixels and, with wrap-content sizing, enlarges the layout around the
		// count.
		tv.setPadding(25, 25, 25, 25);
		
		ImageView imageView = new ImageView(context);
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(ivParams);
		imageView.setImageResource(R.drawable.map_marker_cluster);
		layout.addView(imageView);
		layout.addView(tv);

		return new ClusterIcon(layout, 0.5f, 0.5f);
	}
	
    /**
     * Lays the marker icon and the title side by side, then computes a horizontal anchor so that
     * the icon, not the whole label, points at the position.
     */
    private ClusterIcon createItemIcon(MarkerData markerData)
    {

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

	    TextView tv = new TextView(context);
		tv.setId((int) System.currentTimeMillis());
		tv.setTextColor(Color.BLACK);
		tv.setText(markerData.getTitle());
		tv.setTextSize(14.0f);
		tv.setBackgroundResource(R.drawable.map_drawable_item_shape);
		tv.setPadding(16, 4, 16, 4);
		
	    ImageView markerImage = new ImageView(context);
        markerImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    markerImage.setImageResource(markerData.getIconRes());

	    layout.addView(markerImage);
	    layout.addView(tv);

		// measure(0, 0) passes an unspecified measure spec, which gives each view its natural size
		// before any layout pass.
		markerImage.measure(0, 0);
	    float iconWidth = markerImage.getMeasuredWidth();
	    float viewWidth = iconWidth;
	    
	    // For a 40 px icon and a 120 px label, viewWidth is 160 and anchorU is 20 / 160 = 0.125. A
	    // total width of zero falls back to the left edge.
	    tv.measure(0, 0);
	    viewWidth += tv.getMeasuredWidth();

	    // anchor the marker at the horizontal centre of the icon, not of the whole label
	    float anchorU = viewWidth > 0 ? ((iconWidth / 2) / viewWidth) : 0;
	    
	    return new ClusterIcon(layout, anchorU, 0.5f);
    }
    
    @Override
    protected void onBeforeClusterRendered(Cluster<MapItem> cluster,
            MarkerOptions markerOptions) {
        // super sets the default cluster options first, and the icon and anchor set afterwards
        // override them.
        super.onBeforeClusterRendered(cluster, markerOptions);
		
		ClusterIcon clusterIcon = createClusterIcon(cluster.getSize());

		Bitmap icon = BitmapUtils.toBitmap(clusterIcon.getView());
		
		// A z-index of 1 draws cluster markers above single-item markers, which use 0.
		markerOptions
		.anchor(clusterIcon.getAnchorU(), clusterIcon.getAnchorV())
		.icon(BitmapDescriptorFactory.fromBitmap(icon))
        .zIndex(1.0f);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<MapItem> cluster) {
        // A lone item is never drawn as a cluster. With clustering disabled, every item gets its
        // own labelled marker whatever the group size.
        return cluster.getSize() > 1 && clusteringEnabled;
    }

	@Override
	protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
		super.onBeforeClusterItemRendered(item, markerOptions);
		
		// The image comes from the item's MarkerData getIconRes and the label from its getTitle.
		ClusterIcon clusterIcon = createItemIcon(item.getData());

		Bitmap icon = BitmapUtils.toBitmap(clusterIcon.getView());
		
		markerOptions
		.anchor(clusterIcon.getAnchorU(), clusterIcon.getAnchorV())
		.icon(BitmapDescriptorFactory.fromBitmap(icon))
        .zIndex(0.0f);
	}
    
}
