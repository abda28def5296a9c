package enumconverter

import com.google.gson.annotations.SerializedName
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class EnumConverterFactory : Converter.Factory() {
    /**
     * Uses the SerializedName value of the constant's field, falling back to toString() when the
     * annotation is absent or the lookup throws.
     */
    private fun getSerializedName(value: Enum<*>): String? {
        return try {
            value.javaClass.getField(value.name).getAnnotation(SerializedName::class.java)?.value
        } catch (ignored: Exception) {
            null
        } ?: value.toString()
    }

    override fun stringConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, String>? {
        // Returning null for non-enum types lets Retrofit try other converter factories.
        return if (type is Class<*> && type.isEnum) {
            Converter<Enum<*>, String> { value ->
                getSerializedName(
                    value
                )
            }
        } else null
    }

}
