// Shrunk library names that this package stands for in the code, joined to the real library classes.
package cx

typealias b_2<T> = com.google.maps.android.clustering.view.DefaultClusterRenderer<T>
