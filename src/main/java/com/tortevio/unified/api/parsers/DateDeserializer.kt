package com.tortevio.unified.api.parsers

import app.json.DateUtils2
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class DateDeserializer : JsonDeserializer<Date> {
    override fun deserialize(
        json: JsonElement?,
        t: Type?,
        jdc: JsonDeserializationContext?
    ): Date? {
        // A null element, or one that is not a JSON primitive, yields null. Otherwise the string is parsed with
        // pattern yyyy-MM-dd'T'HH:mm:ss.
        return json?.let {
            if (it.isJsonPrimitive) {
                val value = it.asString
                DateUtils2.parseDate(value, "yyyy-MM-dd'T'HH:mm:ss")
            } else null
        }
    }
}
