// Shrunk library names that this package stands for in the code, joined to the real library classes.
package h00

typealias Subject<T> = io.reactivex.subjects.PublishSubject<T>
