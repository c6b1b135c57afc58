// Shrunk library names that this package stands for in the code, joined to the real library classes.
package app.serialization

typealias JsonName = com.google.gson.annotations.SerializedName
typealias SerializedName = com.google.gson.annotations.SerializedName
