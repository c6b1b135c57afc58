// Shrunk library names that this package stands for in the code, joined to the real library classes.
package a30

typealias a_2 = retrofit2.converter.gson.GsonConverterFactory
