// Shrunk library names that this package stands for in the code, joined to the real library classes.
package retrofit2

typealias u_2 = retrofit2.Retrofit
