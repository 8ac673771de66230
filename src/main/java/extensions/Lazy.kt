package extensions

/**
 * A lazy value for objects used from one thread only (the main thread): no synchronization.
 */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
