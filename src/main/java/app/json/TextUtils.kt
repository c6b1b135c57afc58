/*
 * Converts bytes and strings: a Base64 encoder over the standard alphabet with '=' padding,
 * cleanup of comma-separated name lists, lenient parsing of a JSON object, and dash insertion into
 * 32-character UUID strings. Each function is a standalone extension with no shared state.
 */
package app.json

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import java.io.ByteArrayOutputStream

fun ByteArray.encodeBase64(): ByteArray {
    val charset = (('A'..'Z') +
        ('a'..'z') +
        ('0'..'9') +
        '+' + '/').toCharArray()

    val outputBytes = ByteArrayOutputStream()
    // Only the final group can raise this, when one or two input bytes are missing. It cuts the
    // characters written for that group and sets how many '=' are added after the loop.
    var paddingCount = 0
    var k = 0

    while (k < size) {
        var temp = this[k++].toInt() and 0xFF shl 16 and 0xFFFFFF

        if (k < size) {
            temp = temp or (this[k++].toInt() and 0xFF shl 8)
        } else {
            ++paddingCount
        }

        if (k < size) {
            temp = temp or (this[k++].toInt() and 0xFF)
        } else {
            ++paddingCount
        }

        // Writes 4 minus padding characters, taking the top six of the 24 bits each time. For
        // example, "Ma" packs to 0x4D6100, which gives "TWE" here and one '=' below.
        for (l in 0..3 - paddingCount) {
            outputBytes.write(charset[temp and 0xFC0000 shr 18].toInt())
            temp = temp shl 6
        }
    }

    for (i in 0 until paddingCount) {
        outputBytes.write('='.toInt())
    }

    return outputBytes.toByteArray()
}

fun String.encodeBase64String(): String = toByteArray().encodeBase64().let { bytes ->
    String(bytes)
}

/**
 * Removes a postal code like "123 45 " from the last comma-separated part
 * and trims every part.
 */
fun String.normalizeNameList(): String = split(",").toMutableList().apply addrParts@{
    lastOrNull()?.let {
        // For example, "Main St 1, 123 45 Town" becomes "Main St 1, Town" after the trim below.
        this[lastIndex] = it.replace("[0-9]{3}\\s{1}[0-9]{2}\\s".toRegex(), "")
    }
}.map {
    it.trim()
}.joinToString(", ")

fun String.trimLastListItem(): String = split(",").map {
    it.trim()
}.toMutableList().apply deviceNamesParts@{
    // A single-part string is kept, so "a" stays "a", while "a, b ,c" becomes "a, b".
    if (size > 1) {
        removeAt(lastIndex)
    }
}.joinToString(", ")

fun String.parseJsonObject(): JsonObject? = try {
    val element = JsonParser.parseString(this)
    when {
        // A JSON null yields an empty object, while arrays and primitives yield null.
        element == null || element.isJsonNull -> JsonObject()
        element.isJsonObject -> element.asJsonObject
        else -> null
    }
} catch (e: JsonSyntaxException) {
    Log.e("ParametersConverting", "JSON is not valid format: $e")
    null
}

fun String.formatUuid(): String = when (length) {
    // Dashes are inserted right to left so that earlier insertions don't shift later positions,
    // giving the 8-4-4-4-12 layout.
    32 -> StringBuilder(this).apply {
        insert(20, "-")
        insert(16, "-")
        insert(12, "-")
        insert(8, "-")
    }.toString()
    else -> this
}
