// Shrunk library names that this package stands for in the code, joined to the real library classes.
package rq

typealias f_2 = com.bumptech.glide.request.RequestOptions
