// Shrunk library names that this package stands for in the code, joined to the real library classes.
package up

typealias e_2 = com.bumptech.glide.Glide
typealias i_2 = com.bumptech.glide.Priority
