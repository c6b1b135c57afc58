// Shrunk library names that this package stands for in the code, joined to the real library classes.
package app.reactive

typealias Single<T> = io.reactivex.Single<T>
