/*
 * Implements ParsingErrorLogger on top of an ErrorsCollectorEnvironment. Plain errors are passed,
 * together with that environment, to its static method a. Template errors go to the shared
 * handling in ParsingErrorLoggerDefaults, which is given this logger.
 */
package app.errors;

import app.json.ParsingErrorLoggerDefaults;

import com.yandex.div.data.ErrorsCollectorEnvironment;
import com.yandex.div.json.ParsingErrorLogger;

public final class ErrorsCollectingLogger implements ParsingErrorLogger {
    public final ErrorsCollectorEnvironment environment;

    public ErrorsCollectingLogger(ErrorsCollectorEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public final void logError(Exception exception) {
        ErrorsCollectorEnvironment.a(environment, exception);
    }

    @Override
    public void logTemplateError(Exception exception, String str) {
        ParsingErrorLoggerDefaults.logTemplateError(this, exception, str);
    }
}
