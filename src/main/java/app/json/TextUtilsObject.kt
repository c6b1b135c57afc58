/*
 * Gives Java callers static entry points, through @JvmStatic, for five String extension functions
 * of this package. Each method passes its argument on unchanged and returns the extension's
 * result. The imports rename the extensions so they do not share names with these methods.
 */
package app.json

import com.google.gson.JsonObject
import app.json.encodeBase64String as encodeBase64Text
import app.json.formatUuid as formatUuidText
import app.json.normalizeNameList as normalizeNames
import app.json.parseJsonObject as parseJson
import app.json.trimLastListItem as trimLastItem

/** The text helpers of TextUtils.kt, for callers that name them through TextUtils. */
object TextUtils {
    @JvmStatic
    fun normalizeNameList(text: String): String = text.normalizeNames()

    @JvmStatic
    fun trimLastListItem(text: String): String = text.trimLastItem()

    @JvmStatic
    fun parseJsonObject(text: String): JsonObject? = text.parseJson()

    @JvmStatic
    fun formatUuid(text: String): String = text.formatUuidText()

    @JvmStatic
    fun encodeBase64String(text: String): String = text.encodeBase64Text()
}
