/*
 * Gives RandomBase a Random fetched from implStorage on every access.
 */
package app.random

import java.util.Random

class StorageRandom : RandomBase() {
    private val implStorage = ImplStorage()

    override val random: Random
        get() = implStorage.get()
}
