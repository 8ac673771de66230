/*
 * An abstract integer source whose serializable companion forwards nextInt to the platform's
 * default random.
 */
package app.random

import app.platform.platformImplementations
import java.io.Serializable

abstract class RandomSource {
    abstract fun nextInt(): Int

    companion object DefaultSource : RandomSource(), Serializable {
        private val source = platformImplementations.defaultRandom()

        override fun nextInt(): Int = source.nextInt()
    }
}
