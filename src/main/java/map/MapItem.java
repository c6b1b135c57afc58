/*
 * Adapts a MarkerData to the clustering library's ClusterItem interface, deriving position, title
 * and snippet from it on each call. It keeps the data so click handlers can read its id.
 */
package map;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.ClusterItem;

public class MapItem implements ClusterItem {

	private MarkerData markerData;
	
	public MapItem(MarkerData markerData)
	{
		this.markerData = markerData;
	}
	
	@Override
	public LatLng getPosition() {
        double lat = markerData.getLatitude();
        double lng = markerData.getLongitude();
		return new LatLng(lat, lng);
	}

	@Override
	public String getTitle() {
		// String.valueOf turns a null title into the text "null".
		return String.valueOf(markerData.getTitle());
	}

	@Override
	public String getSnippet() {
		return String.valueOf(markerData.getSnippet());
	}

	@Override
	public Float getZIndex() {
		// Gives no per-item z-index; the renderer sets z-order in the marker options instead.
		return null;
	}

	public MarkerData getData() {
		return markerData;
	}

}
