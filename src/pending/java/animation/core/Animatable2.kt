/*
 * Animation type that builds an Animatable from a vector converter.
 */
package animation.core

interface Animatable2<T> : AnimationBase<T> {
    fun <V : AnimationVector> createAnimatable(
        converter: TwoWayConverter<T, V>
    ): Animatable<V>
}
