// Shrunk library names that this package stands for in the code, joined to the real library classes.
package b30

typealias o = retrofit2.http.POST
typealias a_2 = retrofit2.http.Body
