// Shrunk library names that this package stands for in the code, joined to the real library classes.
package c4

typealias a_2 = androidx.localbroadcastmanager.content.LocalBroadcastManager
