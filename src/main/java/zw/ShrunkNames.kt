// Shrunk library names that this package stands for in the code, joined to the real library classes.
package zw

typealias c_2 = com.google.maps.android.PolyUtil
