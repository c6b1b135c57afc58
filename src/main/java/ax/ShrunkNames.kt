// Shrunk library names that this package stands for in the code, joined to the real library classes.
package ax

typealias a_2<T> = com.google.maps.android.clustering.Cluster<T>
typealias b_2 = com.google.maps.android.clustering.ClusterItem
typealias c_2<T> = com.google.maps.android.clustering.ClusterManager<T>
