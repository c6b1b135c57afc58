// Shrunk library names that this package stands for in the code, joined to the real library classes.
package app.image

typealias ImageLoader = com.bumptech.glide.Glide
