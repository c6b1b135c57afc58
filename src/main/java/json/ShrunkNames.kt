// Shrunk library names that this package stands for in the code, joined to the real library classes.
package json

typealias SerializedName = com.google.gson.annotations.SerializedName
