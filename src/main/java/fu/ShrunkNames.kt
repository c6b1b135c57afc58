// Shrunk library names that this package stands for in the code, joined to the real library classes.
package fu

typealias b_2 = com.google.android.gms.maps.model.BitmapDescriptorFactory
typealias e_2 = com.google.android.gms.maps.model.Circle
typealias f_2 = com.google.android.gms.maps.model.CircleOptions
typealias g_2 = com.google.android.gms.maps.model.Marker
typealias h_2 = com.google.android.gms.maps.model.MarkerOptions
typealias j_2 = com.google.android.gms.maps.model.Polygon
typealias k_2 = com.google.android.gms.maps.model.PolygonOptions
