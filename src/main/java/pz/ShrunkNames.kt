// Shrunk library names that this package stands for in the code, joined to the real library classes.
package pz

typealias a_2 = io.reactivex.android.schedulers.AndroidSchedulers
typealias AndroidSchedulers = io.reactivex.android.schedulers.AndroidSchedulers
