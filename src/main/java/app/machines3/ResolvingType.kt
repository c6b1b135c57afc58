/*
 * Three resolution permissions: allowed, allowedAdvanced and notAllowed, carrying no values.
 */
package app.machines3

enum class ResolvingType {
    allowed,
    allowedAdvanced,
    notAllowed
}
