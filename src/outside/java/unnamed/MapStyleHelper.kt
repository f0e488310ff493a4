/*
 * Bundles several unrelated factory and converter roles in one class, and each override works on
 * its own. View models are built through their no-argument constructor by reflection, and the
 * KClass and extras variants funnel into that path. Raw recognized text lines become TextLine
 * objects, with defaults for empty text and language. The companion holds two prebuilt instances
 * and a mutable shared slot. Top-level helpers turn even-length hex strings or UTF-8 text into
 * ByteSequence values.
 */
package unnamed

import android.graphics.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.reflect.KClass

class MapStyleHelper :
    ContainerFactory,
    InstanceProvider,
    ViewModelProvider.Factory,
    TypeInfoFactory,
    ValueMapper,
    LineConverter {

    override fun provide(): Any = FlagHolder(true)

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        try {
            // Only these three reflection failures are wrapped in RuntimeException; anything else,
            // such as an exception thrown inside the constructor, propagates unchanged.
            modelClass.getDeclaredConstructor().newInstance()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }

    /**
     * A null input passes through as null; any non-ByteArray input throws ClassCastException.
     */
    override fun apply(value: Any?): Any? = value as ByteArray?

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = create(modelClass)

    /** Baut aus den Rohdaten einer erkannten Textzeile das Zeilenobjekt. */
    override fun convert(value: Any?): Any {
        val line = value as RawTextLine
        val box = line.box
        val language = line.language
        val points = BoxGeometry.cornerPoints(box)
        val rawText = line.text
        // Empty or null text becomes "", and an empty or null language becomes "und" two lines
        // below.
        val text = if (TextChecks.isNullOrEmpty(rawText)) "" else rawText
        val rect: Rect = BoxGeometry.boundingRect(points)
        val languageCode = if (TextChecks.isNullOrEmpty(language)) "und" else language
        val elements = ListTransforms.transform(line.elements.asList(), ElementMapper(0))
        val angle = line.box.angle
        return TextLine(text, rect, points, languageCode, elements)
    }

    /**
     * Always throws, so callers must not reach this path.
     */
    override fun infoFor(type: Class<*>): TypeInfo =
        throw IllegalStateException("This should never be called.")

    override fun create(container: ComponentRegistry): Any =
        RegisteredComponent(container.get(RequiredComponent::class.java))

    override fun isSupported(type: Class<*>): Boolean = false

    /**
     * Converts the KClass to its Java class, then goes through the extras overload to the
     * reflective no-argument create.
     */
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T =
        create(modelClass.java, extras)

    companion object {
        @JvmField
        var sharedInstance: MapStyleHelper? = null

        @JvmField
        val PRIMARY = MapStyleHelper()

        @JvmField
        val SECONDARY = MapStyleHelper()
    }
}

/** Dekodiert einen Hex-String mit gerader Laenge in Bytes. */
fun decodeHex(hex: String): ByteSequence {
    // Odd lengths fail with IllegalArgumentException. Output byte i is built from characters 2i
    // and 2i+1, so "0a0b" yields two bytes.
    require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }
    val result = ByteArray(hex.length / 2)
    for (i in result.indices) {
        val high = HexDigits.decode(hex[i * 2]) shl 4
        // The first digit's value is shifted left by four bits and the second digit is added to
        // form the byte.
        result[i] = (HexDigits.decode(hex[i * 2 + 1]) + high).toByte()
    }
    return ByteSequence(result)
}

/** Kodiert den Text als UTF-8 und merkt sich den Ursprungstext. */
fun String.encodeUtf8(): ByteSequence {
    val bytes = toByteArray(Charsets.UTF_8)
    val sequence = ByteSequence(bytes)
    // Keeps the source string on the sequence next to its UTF-8 bytes.
    sequence.utf8 = this
    return sequence
}
