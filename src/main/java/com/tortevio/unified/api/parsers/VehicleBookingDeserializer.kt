/*
 * Gson deserializer for BookingBase that builds a separate Gson on each call, with Cleanable
 * post-processing and UnixDateDeserializer for every Date field.
 */
package com.tortevio.unified.api.parsers

import app.booking2.BookingBase
import app.booking2.MachineMaintenance
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class VehicleBookingDeserializer : JsonDeserializer<BookingBase> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        ctx: JsonDeserializationContext?
    ): BookingBase {
        val gson = GsonBuilder()
            .registerTypeAdapterFactory(PostParserProcessor())
            .registerTypeAdapter(
                Date::class.java,
                UnixDateDeserializer()
            )
            .create()
        val order: BookingBase = gson.fromJson(element, BookingBase::class.java)
        // The same JSON object is parsed a second time as MachineMaintenance, so the vehicle is
        // filled from the booking's top-level keys, not from a nested object.
        order.vehicle = gson.fromJson(
            element,
            MachineMaintenance::class.java
        )
        return order
    }
}
