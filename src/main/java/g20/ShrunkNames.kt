// Shrunk library names that this package stands for in the code, joined to the real library classes.
package g20

typealias c_2 = okio.Buffer
typealias g0_2 = okio.Sink
typealias l_2 = okio.ForwardingSink
