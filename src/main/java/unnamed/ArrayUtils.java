/*
 * Binary searches over the first size elements of a sorted int or long array, plus shared empty
 * arrays. Both searches narrow a low/high window and return either the match index or the
 * complement of where the value would be inserted.
 */
package unnamed;

public abstract class ArrayUtils {
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    // Returns the index of value, or the bitwise complement of its insertion point.
    public static int binarySearchInt(int size, int[] array, int value) {
        int high = size - 1;
        int low = 0;
        while(low <= high) {
            // Addition binds tighter than >>>, so this is (low + high) >>> 1. The unsigned shift
            // gives the right midpoint even if the sum overflows int.
            int mid = low + high >>> 1;
            int midValue = array[mid];
            if(midValue < value) {
                low = mid + 1;
                continue;
            }
            // Reached only when midValue is not below value, so this test means the two are equal.
            if(midValue <= value) {
                return mid;
            }
            high = mid - 1;
        }
        // Example: searching 6 in [2, 5, 8] ends with low = 2 and returns ~2 = -3. The caller
        // recovers insertion point 2 as ~result.
        return ~low;
    }

    /**
     * Same algorithm as binarySearchInt for long values, but the array comes before size in the
     * parameter list.
     */
    public static int binarySearchLong(long[] array, int size, long value) {
        int high = size - 1;
        int low = 0;
        while(low <= high) {
            int mid = low + high >>> 1;
            long midValue = array[mid];
            if(midValue < value) {
                low = mid + 1;
                continue;
            }
            if(midValue <= value) {
                return mid;
            }
            high = mid - 1;
        }
        return ~low;
    }
}
