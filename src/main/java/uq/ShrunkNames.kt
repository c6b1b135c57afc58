// Shrunk library names that this package stands for in the code, joined to the real library classes.
package uq

typealias b_2 = com.bumptech.glide.signature.ObjectKey
