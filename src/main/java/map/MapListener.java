/*
 * Callbacks that MapController fires for taps on the map and on a single item, the latter with
 * that item's id.
 */
package map;

public interface MapListener {

	void onMapClick();
	void onItemClicked(long id);
	
	
}
