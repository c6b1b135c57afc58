// Shrunk library names that this package stands for in the code, joined to the real library classes.
package rxandroid

typealias AndroidSchedulers = io.reactivex.android.schedulers.AndroidSchedulers
