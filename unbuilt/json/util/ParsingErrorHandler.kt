/*
 * Exposes onParsingError as a companion function with an empty body. It never reads the resolver
 * or the exception it receives.
 */
package json.util

import com.yandex.div.json.ParsingException
import com.yandex.div.json.expressions.ExpressionResolver

abstract class ParsingErrorHandler {

    companion object {

        // Parsing errors are ignored.
        fun onParsingError(resolver: ExpressionResolver?, e: ParsingException) {
        }
    }
}
