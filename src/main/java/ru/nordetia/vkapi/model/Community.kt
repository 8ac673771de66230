/*
 * Gson-mapped community exposing Owner properties, with the avatar taken from photo_50 and the
 * profile link built from the id.
 */
package ru.nordetia.vkapi.model

import com.google.gson.annotations.SerializedName
import owner.Owner

class Community : Owner {

    @SerializedName("id")
    val communityId: Long = 0L

    @SerializedName("name")
    override val name: String = ""

    @SerializedName("photo_50")
    lateinit var img: String

    override val photoUrl
        get() = img

    /**
     * Community owner ids are negated, e.g. communityId 42 gives ownerId -42.
     */
    override val ownerId
        get() = -communityId

    override val profileUrl
        get() = "https://vk.com/club$communityId"
}
