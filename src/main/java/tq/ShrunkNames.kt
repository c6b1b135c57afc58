// Shrunk library names that this package stands for in the code, joined to the real library classes.
package tq

typealias a_2 = com.bumptech.glide.request.transition.DrawableCrossFadeFactory
typealias d_2<R> = com.bumptech.glide.request.transition.Transition<R>
typealias e_2<R> = com.bumptech.glide.request.transition.TransitionFactory<R>
