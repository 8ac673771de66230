package random

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Source of [Random] backed by [ThreadLocalRandom].
 */
class ThreadLocalRandomSource : RandomSource() {

    /**
     * Read on each access so every thread gets its own generator; don't cache it across threads.
     */
    override val random: Random
        get() = ThreadLocalRandom.current()
}
