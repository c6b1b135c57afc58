/*
 * Builds the Gson instance used to parse API responses; each call to create returns a new
 * instance. Dates go through UnixDateDeserializer, five booking types each get their own
 * deserializer, and PostParserProcessor is added as a type adapter factory so it sees every parsed
 * type.
 */
package app.json

import app.booking2.BookingBase
import app.booking2.BookingWithAddress
import app.booking2.InspectionBooking
import app.booking2.ServiceBooking
import app.booking2.WorkshopBooking
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tortevio.unified.api.parsers.PostParserProcessor
import com.tortevio.unified.api.parsers.UnixDateDeserializer
import com.tortevio.unified.api.parsers.VehicleBookingDeserializer
import com.tortevio.unified.api.parsers.VehicleInspectionBookingDeserializer
import com.tortevio.unified.api.parsers.VehicleMaintenanceInspectionDeserializer
import com.tortevio.unified.api.parsers.VehicleMaintenanceServiceDeserializer
import com.tortevio.unified.api.parsers.VehicleServiceBookingDeserializer
import java.util.Date

/**
 * The Gson of the API client: server dates ("/Date(ms)/"), the booking types with their vehicle,
 * and clean() on every parsed Cleanable.
 */
class GsonFactory {
    /**
     * registerTypeAdapter binds each deserializer to that exact class only, not to its subclasses,
     * so a booking subclass not listed here is parsed by Gson's default reflection.
     */
    fun create(): Gson = GsonBuilder()
        .registerTypeAdapter(Date::class.java, UnixDateDeserializer())
        .registerTypeAdapter(BookingBase::class.java, VehicleBookingDeserializer())
        .registerTypeAdapter(BookingWithAddress::class.java, VehicleInspectionBookingDeserializer())
        .registerTypeAdapter(InspectionBooking::class.java, VehicleMaintenanceInspectionDeserializer())
        .registerTypeAdapter(ServiceBooking::class.java, VehicleMaintenanceServiceDeserializer())
        .registerTypeAdapter(WorkshopBooking::class.java, VehicleServiceBookingDeserializer())
        .registerTypeAdapterFactory(PostParserProcessor())
        .create()
}
