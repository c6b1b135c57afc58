/*
 * Reads a BookingWithAddress and then attaches a vehicle. It uses a Gson created per call, which
 * runs clean() on Cleanable results and parses dates through UnixDateDeserializer.
 */
package com.tortevio.unified.api.parsers

import app.booking2.BookingWithAddress
import app.booking2.MachineMaintenance
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class VehicleInspectionBookingDeserializer : JsonDeserializer<BookingWithAddress> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        ctx: JsonDeserializationContext?
    ): BookingWithAddress {
        val gson = GsonBuilder()
            .registerTypeAdapterFactory(PostParserProcessor())
            .registerTypeAdapter(
                Date::class.java,
                UnixDateDeserializer()
            )
            .create()
        // This deserializer is not registered on the inner Gson, so parsing the booking type here
        // does not come back through it by registration.
        val order: BookingWithAddress = gson.fromJson(element, BookingWithAddress::class.java)
        order.vehicle = gson.fromJson(
            element,
            MachineMaintenance::class.java
        )
        return order
    }
}
