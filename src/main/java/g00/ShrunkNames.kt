// Shrunk library names that this package stands for in the code, joined to the real library classes.
package g00

typealias a_2 = io.reactivex.schedulers.Schedulers
typealias Schedulers = io.reactivex.schedulers.Schedulers
