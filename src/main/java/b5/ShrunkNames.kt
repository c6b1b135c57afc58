// Shrunk library names that this package stands for in the code, joined to the real library classes.
package b5

typealias m_2 = coil.request.Options
