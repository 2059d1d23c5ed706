/*
 * Copies a collection's elements into an array, using size only as the starting capacity and
 * letting the iterator decide the real count. toArray always builds its own array. toArrayInto
 * fills the caller's array when it is large enough, otherwise a new array of the same component
 * type. Both grow the array when the iterator outlasts size and trim it when iteration ends early.
 */
package collections

private val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

fun Collection<*>.toArray(): Array<out Any?> {
    if (size == 0) return EMPTY_ARRAY
    val iterator = iterator()
    // Checked apart from size, since the iterator may yield nothing even when size is nonzero;
    // both cases return the shared zero-length array.
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(size)
    var resultSize = 0
    while (true) {
        result[resultSize] = iterator.next()
        resultSize = resultSize + 1
        if (resultSize >= result.size) {
            if (!iterator.hasNext()) {
                return result
            } else {
                // grow by about half; on overflow fall back to the largest array size
                val newResultSize = (resultSize * 3 + 1) ushr 1
                // With 4 slots filled, the new length is (4*3+1) ushr 1 = 6. If that sum wraps and
                // is no larger, the length jumps to 2147483645, and OutOfMemoryError is thrown
                // when the array is already that long.
                result = result.copyOf(if (newResultSize > resultSize) newResultSize else (if (resultSize >= 2147483645) throw OutOfMemoryError() else 2147483645))
            }
        } else {
            // Trims the unused tail when the iterator ends before size is reached.
            if (!iterator.hasNext()) return result.copyOf(resultSize)
        }
    }
}

@Suppress("UNCHECKED_CAST")
public  fun <T> Collection<*>.toArrayInto(array: Array<out T>): Array<out T> {
    if (size == 0) {
        val result = array as Array<T?>
        // An empty source marks the end of the caller's array by nulling its first slot.
        if (array.size > 0) result[0] = null
        return array
    } else {
        val iterator = iterator()
        if (!iterator.hasNext()) {
            val result = array as Array<T?>
            if (array.size > 0) result[0] = null
            return array
        } else {
            // The caller's array is filled in place only when size fits; otherwise a new array is
            // made reflectively with the same element type.
            var result = if (size <= array.size) array as Array<Any?> else java.lang.reflect.Array.newInstance((array as Array<T?>).javaClass.componentType, size) as Array<Any?>
            var resultIndex = 0
            while (true) {
                result[resultIndex] = iterator.next()
                resultIndex = resultIndex + 1
                if (resultIndex >= result.size) {
                    if (!iterator.hasNext()) {
                        return result as Array<T>
                    } else {
                        // grow by about half; on overflow fall back to the largest array size
                        val newResultIndex = (resultIndex * 3 + 1) ushr 1
                        result = result.copyOf(if (newResultIndex > resultIndex) newResultIndex else (if (resultIndex >= 2147483645) throw OutOfMemoryError() else 2147483645))
                    }
                } else {
                    if (!iterator.hasNext()) {
                        if (result !== array) {
                            return result.copyOf(resultIndex) as Array<T>
                        } else {
                            // When the caller's array has spare room, a null right after the last
                            // element marks where the copied data stops.
                            result[resultIndex] = null
                            return result as Array<T>
                        }
                    }
                }
            }
        }
    }
}
