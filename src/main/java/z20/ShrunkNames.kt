// Shrunk library names that this package stands for in the code, joined to the real library classes.
package z20

typealias g_2 = retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
