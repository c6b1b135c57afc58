// Shrunk library names that this package stands for in the code, joined to the real library classes.
package broadcast

typealias LocalBroadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager
