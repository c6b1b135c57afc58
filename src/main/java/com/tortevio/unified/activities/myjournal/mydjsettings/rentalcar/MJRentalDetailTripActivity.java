/*
 * Rental trip detail screen that adds nothing to RentalVehicleDetailTripActivity.
 */
package com.tortevio.unified.activities.myjournal.mydjsettings.rentalcar;

public class MJRentalDetailTripActivity extends RentalVehicleDetailTripActivity {
}
