// Shrunk library names that this package stands for in the code, joined to the real library classes.
package nz

typealias i_2<T> = io.reactivex.Single<T>
typealias Single<T> = io.reactivex.Single<T>
typealias l_2<T> = io.reactivex.SingleSource<T>
typealias o<T> = io.reactivex.Observable<T>
typealias b_2 = io.reactivex.Completable
