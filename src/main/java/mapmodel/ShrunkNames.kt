// Shrunk library names that this package stands for in the code, joined to the real library classes.
package mapmodel

typealias MapIcons = com.google.android.gms.maps.model.BitmapDescriptorFactory
typealias MapMarker = com.google.android.gms.maps.model.Marker
typealias MapMarkerOptions = com.google.android.gms.maps.model.MarkerOptions
typealias MapPolyline = com.google.android.gms.maps.model.Polyline
typealias MapPolylineOptions = com.google.android.gms.maps.model.PolylineOptions
