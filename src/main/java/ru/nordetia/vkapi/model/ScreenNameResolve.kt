/*
 * Holds a resolved screen name's nullable type and object id; USER_TYPE and GROUP_TYPE are the
 * type values to compare against.
 */
package ru.nordetia.vkapi.model

import com.google.gson.annotations.SerializedName

data class ScreenNameResolve(
    @SerializedName("type") val type: String?,
    @SerializedName("object_id") val objectId: Long = 0L
) {

    companion object {
        const val USER_TYPE = "user"
        const val GROUP_TYPE = "group"
    }
}
