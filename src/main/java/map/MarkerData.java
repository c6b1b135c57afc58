/*
 * The data a map marker needs: coordinates in degrees, a drawable resource for its icon, an id for
 * tap callbacks, and text.
 */
package map;

public interface MarkerData {
	double getLatitude();
	double getLongitude();
	int getIconRes();
	long getId();
	String getTitle();
	String getSnippet();
}
