// Shrunk library names that this package stands for in the code, joined to the real library classes.
package qz

typealias a_2 = io.reactivex.disposables.CompositeDisposable
typealias b_2 = io.reactivex.disposables.Disposable
typealias Disposable = io.reactivex.disposables.Disposable
