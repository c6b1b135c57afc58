// Shrunk library names that this package stands for in the code, joined to the real library classes.
package du

typealias a_2 = com.google.android.gms.maps.CameraUpdate
typealias b_2 = com.google.android.gms.maps.CameraUpdateFactory
typealias c_2 = com.google.android.gms.maps.GoogleMap
