package vk.repository

/**
 * Returns the Success itself, not its value, and throws on Failure.
 */
fun ApiResult.getOrThrow() = when (this) {
    is ApiResult.Success -> this
    is ApiResult.Failure -> throw error.toThrowable()
}
