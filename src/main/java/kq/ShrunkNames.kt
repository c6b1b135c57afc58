// Shrunk library names that this package stands for in the code, joined to the real library classes.
package kq

typealias c_2 = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
