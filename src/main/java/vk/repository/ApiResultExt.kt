/*
 * Throws the VkApiError carried by a Failure and hands a Success back unchanged.
 */
package vk.repository

fun <T> ApiResult<T>.getOrThrow() = when (this) {
    is ApiResult.Success -> this
    is ApiResult.Failure -> throw error
}
