// Shrunk library names that this package stands for in the code, joined to the real library classes.
package tq

typealias e_2<R> = com.bumptech.glide.request.transition.TransitionFactory<R>
