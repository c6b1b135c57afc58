// Shrunk library names that this package stands for in the code, joined to the real library classes.
package yp

typealias d_2<T> = com.bumptech.glide.load.data.DataFetcher<T>
