// Shrunk library names that this package stands for in the code, joined to the real library classes.
package q10

typealias z_2 = okhttp3.OkHttpClient
