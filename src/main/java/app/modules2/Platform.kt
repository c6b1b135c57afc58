/*
 * Numbers each platform: ios is 0, android is 1.
 */
package app.modules2

enum class Platform(val type: Int) {
    ios(0),
    android(1)
}
