package app.util

/**
 * Manipulates by the [loading state][LoadingScreenOwner.onLoadingChanged].
 */
class LoadingScreenController(private val owner: LoadingScreenOwner) {

    /**
     * Each holder key has its own loading flag; the screen stays loading while any flag is true.
     */
    private val holders = mutableMapOf<String, Boolean>()

    private val lock = Any()
    private var loading = false

    /**
     * Example: holders A and B are both loading; A turning false keeps loading on, and B turning
     * false then switches it off.
     */
    private fun updateLoading(value: Boolean) {
        if (loading == value) {
            return
        }

        // loading stays on while any holder is still loading
        if (!value && holders.isNotEmpty() && holders.any { it.value }) {
            return
        }

        loading = value
        owner.onLoadingChanged(isLoading = value)
    }

    /**
     * Registers a holder by its [holderKey]
     */
    fun attachHolder(holderKey: String) = synchronized(lock) {
        // Attaching an existing key resets its flag to false without updating the screen.
        holders[holderKey] = false
    }

    /**
     * Removes a [holderKey] from a handler
     */
    fun detachHolder(holderKey: String) = synchronized(lock) {
        // Throws IllegalStateException for a key that was never attached.
        checkNotNull(holders[holderKey]) {
            "Holder with key = '$holderKey' not exists."
        }

        holders.remove(holderKey)
        // Removing the last loading holder can end the loading state.
        updateLoading(false)
    }

    /**
     * Changes the specified holder's loading [value] by its [holderKey]
     */
    fun setHolderLoading(holderKey: String, value: Boolean) {
        synchronized(lock) {
            check(holders.containsKey(holderKey)) {
                "Holder with key = '$holderKey' not exists." +
                        " Attach holder before changing status"
            }

            holders[holderKey] = value
            updateLoading(value)
        }
    }

    interface LoadingScreenOwner {

        fun onLoadingChanged(isLoading: Boolean)
    }
}
