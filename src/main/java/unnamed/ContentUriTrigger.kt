/*
 * Pairs a content Uri with a flag, compared by value over both fields.
 */
package unnamed

import android.net.Uri

class ContentUriTrigger(val a: Uri, val b: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (ContentUriTrigger::class.java != other?.javaClass) return false
        other as ContentUriTrigger
        if (a != other.a) return false
        return b == other.b
    }

    override fun hashCode(): Int {
        // The Uri hash times 31 plus the flag hash, so equal pairs hash equally.
        val result = a.hashCode() * 31
        return b.hashCode() + result
    }
}
