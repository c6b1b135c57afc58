/*
 * Maps an animation fraction to another float value.
 */
package animation.core

fun interface FloatMapper {
    fun transform(fraction: Float): Float
}
