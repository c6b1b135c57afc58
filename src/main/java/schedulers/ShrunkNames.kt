// Shrunk library names that this package stands for in the code, joined to the real library classes.
package schedulers

typealias Schedulers = io.reactivex.schedulers.Schedulers
typealias IoScheduler = io.reactivex.schedulers.Schedulers
