/*
 * Names the four actions a chosen vehicle can lead to, each with a fixed integer value.
 */
package vehicle.control

enum class NavigationType(val value: Int) {
	bookService(0),

	bookInspection(1),

	setupService(2),

	setupInspection(3);

}
