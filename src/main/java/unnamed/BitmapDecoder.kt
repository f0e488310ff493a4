package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decodes image bytes, skipping pixels in powers of two while the longer side stays at least [max]. */
object BitmapDecoder {
    fun decode(bytes: ByteArray, max: Int): Bitmap? {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= max) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }
}
