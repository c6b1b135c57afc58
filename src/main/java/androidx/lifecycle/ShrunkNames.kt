// Shrunk library names that this package stands for in the code, joined to the real library classes.
package androidx.lifecycle

typealias b0_2<T> = androidx.lifecycle.MutableLiveData<T>
typealias c0_2<T> = androidx.lifecycle.Observer<T>
