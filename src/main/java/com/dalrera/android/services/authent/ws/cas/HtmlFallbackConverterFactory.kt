/*
 * Wraps another Retrofit converter factory: request bodies go to it unchanged, but every response
 * body of any type goes to HtmlFallbackResponseBodyConverter with this factory's own default Gson,
 * which rethrows parse failures on HTML blocking pages as F5Exception.
 */
package com.dalrera.android.services.authent.ws.cas

import androidx.annotation.RestrictTo
import com.google.gson.GsonBuilder
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.slf4j.LoggerFactory
import retrofit2.Converter
import retrofit2.Retrofit

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class HtmlFallbackConverterFactory(private val converterFactory:Converter.Factory):Converter.Factory() {

    /**
     * Created on first use and shared by every response converter this factory returns.
     */
    private val gson by lazy {
        GsonBuilder()
            .create()
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        return converterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return HtmlFallbackResponseBodyConverter<Any>(gson, type)
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(HtmlFallbackConverterFactory::class.java)

    }
}
