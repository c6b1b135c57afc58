// Shrunk library names that this package stands for in the code, joined to the real library classes.
package app.cache2

typealias b_2<T> = coil.key.Keyer<T>
