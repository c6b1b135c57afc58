// Shrunk library names that this package stands for in the code, joined to the real library classes.
package app.image.decode

typealias DecodeUtils = coil.decode.DecodeUtils
