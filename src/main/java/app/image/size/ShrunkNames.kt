// Shrunk library names that this package stands for in the code, joined to the real library classes.
package app.image.size

typealias Scale = coil.size.Scale
typealias Size = coil.size.Size
