package util

import kotlin.math.abs

object CollectionUtils {

    /**
     * The element whose [selector] value is nearest zero; throws NoSuchElementException for an
     * empty list.
     */
    fun <T> findClosestElementOfArray(list: List<T>, selector: (T) -> Int): T =
        list.minBy { abs(selector(it)) }
}
