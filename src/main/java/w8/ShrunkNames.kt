// Shrunk library names that this package stands for in the code, joined to the real library classes.
package w8

typealias f_2 = com.google.gson.GsonBuilder
