/*
 * Connects a GoogleMap to a clustering manager and the custom renderer, and turns map and marker
 * taps into MapListener calls. The constructor stores the map, context and listener, then setupMap
 * installs all the map listeners, so a non-null listener is needed before any tap arrives.
 * showItems replaces all markers with a new set, re-clusters them and, on request, animates the
 * camera to fit them once the map has loaded. A camera-move listener switches the renderer's
 * clustering off near maximum zoom.
 */
package map;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapController {

	private GoogleMap map;
	private MapClusterRenderer renderer;

	private Context context;
	private ClusterManager<MapItem> clusterManager;
	private MapListener listener;
  
	
	/**
	 * Wraps the data in a MapItem, the ClusterItem adapter. The marker appears only after
	 * clusterManager.cluster() runs.
	 */
	private void addItem(MarkerData markerData) {
	    MapItem mapItem = new MapItem(markerData);
	    clusterManager.addItem(mapItem);
	}
	
	/**
	 * Removes both the drawn markers and the manager's item list, so stale items are not
	 * re-clustered back onto the map.
	 */
	private void clearMap() {
		System.gc();
		map.clear();
		clusterManager.clearItems();
	}
    
	/**
	 * Hook run on each item tap before the listener is told; it does nothing here.
	 */
	public void onItemSelected(long id) {
	}
    
	private void setupMap() {
		// A null from getInfoWindow keeps the default window frame, and getInfoContents fills it
		// with an empty View.
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				return new View(context);
			}
		});

		
		/* ClusterManager config */
		clusterManager = new ClusterManager<MapItem>(context, map);
		renderer = new MapClusterRenderer(context, map, clusterManager);
		clusterManager.setRenderer(renderer);
		// The cluster manager receives marker taps and passes them to the cluster and item
		// listeners below.
		map.setOnMarkerClickListener(clusterManager);

		clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapItem>() {
		
				@Override
				public boolean onClusterClick(Cluster<MapItem> cluster) {
		            
		            // Zooms two levels closer, centred on the cluster, over 500 ms. Returning true
		            // consumes the tap.
		            map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), map.getCameraPosition().zoom + 2), 500, null);
		            
		            return true;
		        }
		
		
		});
		clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapItem>() {
		    @Override
		    public boolean onClusterItemClick(MapItem item) {
		    	MapController.this.onItemSelected(item.getData().getId());
		    	MapController.this.listener.onItemClicked(item.getData().getId());
		        // Returning false keeps the map's default marker-tap behaviour after both
		        // callbacks have run.
		        return false;
		    }
		});
		
	    // The manager re-clusters when the camera stops, which is when a changed clusteringEnabled
	    // value becomes visible.
	    map.setOnCameraIdleListener(clusterManager);

	    map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
			
			// With a maximum zoom of 21, clustering stays on below zoom 17 and turns off from 17
			// upward.
			@Override
			public void onCameraMove() {
				// stop clustering once the map is zoomed in close to the maximum
				renderer.clusteringEnabled = MapController.this.map.getCameraPosition().zoom < MapController.this.map.getMaxZoomLevel() - 4;
				
			}
		});
	
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setCompassEnabled(false);
		
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				
				MapController.this.listener.onMapClick();
			}
		});
		

	}
	
	/**
	 * When selectedItem is given, only that item is shown and list is ignored. Otherwise every
	 * list item is added except those at exactly (0, 0), which are treated as having no position.
	 */
	public void showItems(List<? extends MarkerData> list, MarkerData selectedItem, boolean zoom)
	{
		
		clearMap();
		
		// start with inverted extremes so the first point sets the bounds
		double s = 81000 * 1000, n = -81000 * 1000, w = 191 * 1000 * 1000, e = -191 * 1000 * 1000;
		if (selectedItem != null) {
			s = Math.min(81000 * 1000, selectedItem.getLatitude());
			n = Math.max(-81000 * 1000, selectedItem.getLatitude());
			w = Math.min(191 * 1000 * 1000, selectedItem.getLongitude());
			e = Math.max(-191 * 1000 * 1000, selectedItem.getLongitude());
			
			addItem(selectedItem);
		}
		else {
			for (MarkerData markerData : list) {
				double lat = markerData.getLatitude();
				double lng = markerData.getLongitude();
				
				if (lat == 0 && lng == 0)
					continue;
				
				s = Math.min(s, lat);
				n = Math.max(n, lat);
				w = Math.min(w, lng);
				e = Math.max(e, lng);
				
				addItem(markerData);
			}
		}
		
		clusterManager.cluster();
		
		
		if (zoom) {
			final LatLngBounds bounds;

			LatLng southwest = new LatLng(s, w);
			LatLng northeast = new LatLng(n, e);
			
			// a single point gives empty bounds, so widen them a little
			if (southwest.equals(northeast)) {	
				// This widens the bounds by 0.02 degrees on each side, so a single point at
				// latitude 10 gives bounds from 9.98 to 10.02.
				s = s - 0.02;
				n = n + 0.02;
				southwest = new LatLng(s, w);
				northeast = new LatLng(n, e);
			}

		    // If no point was added, the sentinels remain. LatLng clamps them to a south of 90 and
		    // a north of -90, LatLngBounds rejects a south above its north with
		    // IllegalArgumentException, and the empty catch then skips the camera move.
		    try {
		    	
		    	bounds = new LatLngBounds(southwest, northeast);
	        
		    	// The camera move waits for the map-loaded callback, because a bounds-based update
		    	// needs a laid-out map view. The 50 is padding in pixels.
		    	map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					
					@Override
					public void onMapLoaded() {
					        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 500, null);

					}
				});
	            
		    } catch (Exception e1) {
		    	
		    }
		}
	}
		
	
	public MapController(Context context, GoogleMap map, MapListener listener) {
		this.context = context; 
		this.map = map;
		this.listener = listener;
		// Runs last so that the listeners it installs use the map, context and listener stored
		// above.
		setupMap();
	}
}
