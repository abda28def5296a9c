package com.dalrera.android.services.authent.ws.cas

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.ResponseBody
import org.slf4j.LoggerFactory
import retrofit2.Converter

internal class HtmlFallbackResponseBodyConverter<T >(
        private val gson: Gson,
        private val type: Type
): Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        // Read fully into a string first, because string() consumes the body and the text is
        // needed again if parsing fails.
        val content = value.string()

        // Gson returns null for an empty body rather than throwing.
        return try {
            // Use Gson to attempt to deserialize the response body into the specified type
            gson.fromJson<T>(
                content,
                type
            )
        } catch (e: Exception) {
            // Replace the Gson exception with the custom Exception when the body is a blocking page
            val throwable: Exception = "<meta.*?name=\"blocking\".*?content=\"(.*?)\".*?>".toRegex().find(content)?.let {
                // Group 1 is the content attribute of a meta tag named "blocking". The tag must
                // sit on one line, since "." does not match newlines.
                F5Exception( it.groupValues[1], e)
            } ?: e
            // Anything that is not a blocking page rethrows the original Gson exception.
            throw throwable
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(HtmlFallbackResponseBodyConverter::class.java)
    }
}
