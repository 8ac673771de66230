/*
 * Gson-mapped user exposing Owner properties; ownerId is the plain user id and name is the first
 * name.
 */
package ru.nordetia.vkapi.model

import com.google.gson.annotations.SerializedName
import owner.Owner

class User : Owner {

    @SerializedName("id")
    val userId: Long = 0L

    /**
     * Because these fields are lateinit, reading them before Gson fills them throws.
     */
    @SerializedName("first_name")
    lateinit var firstName: String

    @SerializedName("photo_50")
    lateinit var img: String

    override val photoUrl
        get() = img

    override val ownerId
        get() = userId

    override val profileUrl
        get() = "https://vk.com/id$userId"

    override val name
        get() = firstName
}
