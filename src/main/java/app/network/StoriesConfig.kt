/*
 * Gson fills adsProvider from the config response's ads_provider field.
 */
package app.network

import com.google.gson.annotations.SerializedName

data class StoriesConfig(@SerializedName("ads_provider") val adsProvider: String)
