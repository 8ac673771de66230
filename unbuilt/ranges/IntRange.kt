package ranges

/**
 * An [IntProgression] from [start] to [endInclusive] with a step of 1.
 */
public class IntRange(
    start: Int,
    endInclusive: Int,
) : IntProgression(start, endInclusive, step = 1) {
    public val start: Int get() = first
    public val endInclusive: Int get() = last

    public fun contains(value: Int): Boolean = first <= value && value <= last

    override fun isEmpty(): Boolean = first > last

    /**
     * All empty ranges are equal whatever their bounds, so IntRange(5, 1) equals EMPTY.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * Empty ranges share hash -1 to match equals. For example, 2..3 hashes to 31*2+3 = 65.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    public companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
