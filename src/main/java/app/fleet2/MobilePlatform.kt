/*
 * No SerializedName names here, so Gson uses the entry names "ios" and "android" rather than the
 * values.
 */
package app.fleet2

 enum class MobilePlatform(val value: Int) {
    ios(0),
    android(1)
}
