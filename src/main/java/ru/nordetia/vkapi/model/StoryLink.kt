/*
 * Gson-mapped pair of link text and its target URL.
 */
package ru.nordetia.vkapi.model

import com.google.gson.annotations.SerializedName

data class StoryLink(
    @SerializedName("text") val text: String,
    @SerializedName("url") val url: String
)
