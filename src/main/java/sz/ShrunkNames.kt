// Shrunk library names that this package stands for in the code, joined to the real library classes.
package sz

typealias e_2<T> = io.reactivex.functions.Consumer<T>
