/*
 * Rental trip screen modes, each carrying an Int value.
 */
package app.rentaltrip

enum class RentalTripAction(val value: Int) {
    add(0), edit(1), view(2);
}
