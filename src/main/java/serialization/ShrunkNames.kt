// Shrunk library names that this package stands for in the code, joined to the real library classes.
package serialization

typealias JsonName = com.google.gson.annotations.SerializedName
