/*
 * Wraps one shared Gson instance for reading and writing JSON, turning null, empty input and parse
 * failures into null; the String extension delegates to the same reader.
 */
package util

import com.google.gson.Gson
import com.google.gson.JsonParseException

object JsonUtils {
    private val gson = Gson()

    /** The object of [json], or null for empty or unparsable text. */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonParseException) {
            null
        }
    }

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)
}

fun <T> String?.fromJson(clazz: Class<T>): T? = JsonUtils.fromJson(this, clazz)
