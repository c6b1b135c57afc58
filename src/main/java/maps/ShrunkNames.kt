// Shrunk library names that this package stands for in the code, joined to the real library classes.
package maps

typealias GoogleMapWrapper = com.google.android.gms.maps.GoogleMap
typealias CameraFactory = com.google.android.gms.maps.CameraUpdateFactory
