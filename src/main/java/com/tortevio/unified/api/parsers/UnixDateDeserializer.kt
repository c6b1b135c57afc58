package com.tortevio.unified.api.parsers

import app.json.DateUtils2
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class UnixDateDeserializer : JsonDeserializer<Date> {
    override fun deserialize(
        json: JsonElement?,
        t: Type?,
        jdc: JsonDeserializationContext?
    ): Date? {
        // A null element, or one that is not a JSON primitive, yields null. Otherwise the string value goes to
        // DateUtils2.parseServerDate.
        return json?.let {
            if (it.isJsonPrimitive) {
                val value = it.asString
                DateUtils2.parseServerDate(value)
            } else null
        }
    }
}
