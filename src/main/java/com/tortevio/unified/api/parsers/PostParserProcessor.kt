/*
 * Gson factory that wraps whatever adapter Gson would otherwise pick for a type. Writes pass
 * straight through, and each non-null object read that implements Cleanable has clean() called
 * before it is returned.
 */
package com.tortevio.unified.api.parsers

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import parsing.Cleanable
import java.io.IOException

class PostParserProcessor : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // getDelegateAdapter skips this factory, so the delegate does not call back into this
        // wrapper.
        val delegate: TypeAdapter<T> = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            @Throws(IOException::class)
            override fun write(
                out: JsonWriter?,
                value: T
            ) {
                delegate.write(out, value)
            }

            @Throws(IOException::class)
            override fun read(`in`: JsonReader?): T {
                val obj = delegate.read(`in`)
                obj?.let { if (obj is Cleanable) (obj as Cleanable).clean() }
                return obj
            }
        }
    }
}
