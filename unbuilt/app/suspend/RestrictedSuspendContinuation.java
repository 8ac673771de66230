/*
 * Base for continuations of coroutines with restricted suspension. The constructor rejects any
 * non-null completion with a non-empty context, and getContext always returns the empty context.
 */
package app.suspend;

public abstract class RestrictedSuspendContinuation extends SuspendContinuation {
    public RestrictedSuspendContinuation(app.coroutines.Continuation completion) {
        // Java requires the super call first, so the check runs only afterwards; a null completion
        // skips it.
        super(completion);
        // Restricted continuations may only run in the empty context.
        if (completion != null && completion.getContext() != app.coroutines.EmptyCoroutineContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
        }
    }

    @Override
    public app.coroutines.CoroutineContext getContext() {
        return app.coroutines.EmptyCoroutineContext.INSTANCE;
    }
}
