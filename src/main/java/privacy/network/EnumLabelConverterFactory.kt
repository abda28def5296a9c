package privacy.network

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Field
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converts enum arguments of service methods to strings using their SerializedName label.
 */
internal class EnumLabelConverterFactory : Converter.Factory() {

    override fun stringConverter(
        type: Type,
        annotations: Array<Annotation?>,
        retrofit: Retrofit,
    ): Converter<*, String?>? {
        // Only enum types are handled; returning null lets Retrofit try the next factory for any
        // other type.
        if (type !is Class<*> || !type.isEnum) {
            return null
        }

        return Converter<Enum<*>, String?> { e ->
            getEnumLabel(e)
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(EnumLabelConverterFactory::class.java)

        /**
         * Reads the SerializedName annotation on the constant's field, else uses toString(); any
         * reflection failure also falls back to toString().
         */
        private fun getEnumLabel(e: Enum<*>): String {
            try {
                val field: Field =
                    e.javaClass.getField(e.name)
                val jsonName =
                    field.getAnnotation(
                        SerializedName::class.java
                    )
                val annotationValue = jsonName?.value
                return annotationValue ?: e.toString()
            } catch (ignore: Exception) {
                // Falls back to the enum's own string form
            }
            return e.toString()
        }
    }
}
