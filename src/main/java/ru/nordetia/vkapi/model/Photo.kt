/*
 * Gson-mapped photo holding its id and the list of available sizes, each with a type code, URL and
 * pixel dimensions.
 */
package ru.nordetia.vkapi.model

import com.google.gson.annotations.SerializedName

data class Photo(
    @SerializedName("id") val id: Long,
    @SerializedName("sizes") val sizes: List<Size>
) {

    data class Size(
        @SerializedName("type") val type: String,
        @SerializedName("url") val url: String,
        @SerializedName("width") val width: Int,
        @SerializedName("height") val height: Int
    )
}
