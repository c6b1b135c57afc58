// Shrunk library names that this package stands for in the code, joined to the real library classes.
package disposables

typealias Disposable = io.reactivex.disposables.Disposable
