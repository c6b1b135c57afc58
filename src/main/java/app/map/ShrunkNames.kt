// Shrunk library names that this package stands for in the code, joined to the real library classes.
package app.map

typealias GoogleMapWrapper = com.google.android.gms.maps.GoogleMap
