/*
 * Keeps one lazily created main-thread Handler and copies a Collection into an array by walking
 * its iterator, so the result stays correct even if the element count differs from the reported
 * size. getMainHandler uses double-checked locking on the volatile field, so only one async
 * Handler for the main Looper is stored. Both copy routines share one loop: fill up to the
 * reported size, grow by about half when more elements arrive, and trim or null-terminate when
 * fewer do.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import androidx.core.os.HandlerCompat

object CollectionUtils2 {

    @Volatile
    @JvmField
    var mainHandler: Handler? = null

    @JvmStatic
    fun getMainHandler(): Handler {
        // The fast path reads without a lock; inside the lock the field is checked again so two
        // threads cannot each store a Handler.
        return mainHandler ?: synchronized(this) {
            return mainHandler
                ?: HandlerCompat.createAsync(Looper.getMainLooper())
                    .also { mainHandler = it }
        }
    }

    /**
     * Shared zero-length array that toArray returns for every empty result.
     */
    @JvmField
    val EMPTY_ARRAY = arrayOfNulls<Any>(0)

    /**
     * Copies the elements into a new array, growing it if the collection yields
     * more elements than its size reported.
     */
    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size != 0) {
            val it = collection.iterator()
            // A non-zero size with an empty iterator also yields EMPTY_ARRAY.
            if (it.hasNext()) {
                var r = arrayOfNulls<Any>(size)
                var i = 0
                while (true) {
                    val i2 = i + 1
                    r[i] = it.next()
                    if (i2 >= r.size) {
                        if (!it.hasNext()) {
                            return r
                        }
                        // Grows by about half, e.g. i2 = 4 gives (13) ushr 1 = 6; if the
                        // multiplication overflows so the result is not larger, it is clamped to a
                        // fixed cap, and reaching that cap throws OutOfMemoryError.
                        var newLength = ((i2 * 3) + 1) ushr 1
                        if (newLength <= i2) {
                            newLength = 2147483645
                            if (i2 >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                        }
                        r = r.copyOf(newLength)
                    } else if (!it.hasNext()) {
                        // Fewer elements than reported are trimmed, e.g. size 5 but 3 elements
                        // gives a length-3 array.
                        return r.copyOf(i2)
                    }
                    i = i2
                }
            }
        }
        return EMPTY_ARRAY
    }

    /**
     * Like [toArray], but fills [array] when it is large enough (marking the end with null)
     * and otherwise creates an array of the same component type.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun toTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size
        var i = 0
        // An empty collection nulls slot 0 of a non-empty array; a zero-length array is returned
        // untouched.
        if (size == 0) {
            if (array.size > 0) {
                array[0] = null
                return array
            }
        } else {
            val it = collection.iterator()
            if (it.hasNext()) {
                // The caller's array is reused if it fits; otherwise reflection creates an array
                // of the same component type.
                var r: Array<Any?> = if (size <= array.size) array
                    else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                while (true) {
                    val i2 = i + 1
                    r[i] = it.next()
                    if (i2 >= r.size) {
                        if (!it.hasNext()) {
                            return r
                        }
                        var newLength = ((i2 * 3) + 1) ushr 1
                        if (newLength <= i2) {
                            newLength = 2147483645
                            if (i2 >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                        }
                        r = r.copyOf(newLength)
                    } else if (!it.hasNext()) {
                        // When the caller's array was filled only partly, the slot after the last
                        // element is nulled, e.g. 2 elements in an array of 5 set index 2 to null.
                        if (r === array) {
                            array[i2] = null
                            return array
                        }
                        return r.copyOf(i2)
                    }
                    i = i2
                }
            }
            // Reached when the size was non-zero but the iterator had nothing.
            if (array.size > 0) {
                array[0] = null
            }
        }
        return array
    }
}
