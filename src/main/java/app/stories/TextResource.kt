/*
 * Describes text as a string resource id plus format arguments, to be turned into a string later
 * against a Context.
 */
package app.stories

import androidx.annotation.StringRes

sealed class TextResource {
    class FormattedText(
        @StringRes private val stringResId: Int,
        vararg args: Any
    ) : TextResource() {
        val stringId: Int = stringResId
        val arguments: Array<out Any> = args
    }
}
