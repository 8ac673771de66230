/*
 * Resolves a TextResource to a string through the context's formatted getString.
 */
package app.stories

import android.content.Context

fun TextResource.resolveText(context: Context): String =
    when (this) {
        is TextResource.FormattedText -> context.getString(stringId, *arguments)
    }
