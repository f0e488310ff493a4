/*
 * Keeps reusable objects in a fixed-size array that works as a stack. Release pushes onto the next
 * free slot, and acquire pops from the top, so the most recently released object comes back first.
 * The shared size field counts occupied slots from index 0, and the slots at or above it stay
 * null. Both modes differ only in capacity.
 */
package unnamed

// Mode 0 is a pool with a caller-given capacity, mode 1 a pool with 256 slots.
class ObjectPool {
    val mode: Int
    val items: Array<Any?>
    var size = 0

    constructor(maxSize: Int) {
        mode = 0
        // Zero or negative capacities are rejected before any array is allocated.
        if (maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        items = arrayOfNulls<Any>(maxSize)
    }

    constructor() {
        mode = 1
        items = arrayOfNulls<Any>(256)
    }

    fun acquire(): Any? {
        return when (mode) {
            0 -> {
                val c = size
                var o: Any? = null
                if (c > 0) {
                    val i = c - 1
                    o = items[i]
                    // Clearing the slot means the pool stops referencing an object once it has
                    // been handed out.
                    items[i] = null
                    size--
                }
                o
            }
            else -> {
                val c = size
                var o: Any? = null
                if (c > 0) {
                    val i = c - 1
                    o = items[i]
                    items[i] = null
                    size--
                }
                o
            }
        }
    }

    fun release(t: Any) {
        val c = size
        // When the pool is full, the object is dropped without notice.
        if (c < items.size) {
            items[c] = t
            size++
        }
    }

    fun releaseUnique(instance: Any): Boolean {
        // The check uses identity (===), so an equal but distinct object is still accepted.
        for (i in 0 until size) {
            if (items[i] === instance) throw IllegalStateException("Already in the pool!")
        }
        return if (size < items.size) {
            items[size] = instance
            size++
            true
        } else {
            false
        }
    }
}
