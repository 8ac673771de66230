package h6

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/**
 * The _state slot is null when free, x_2.b() when idle, x_2.c() when a wake-up is pending, and
 * otherwise holds a parked continuation.
 */
internal class y_2 : i6.d_2() {
    @Volatile
    private var _state: Any? = null

    override fun a(op: Any?): Boolean = d(op as w_2)

    override fun b(op: Any?): Array<Continuation<*>> = f(op as w_2)

    // Takes the slot only while it is free (null); a taken slot is left untouched
    fun d(owner: w_2): Boolean {
        if (a.get(this) != null) {
            return false
        }
        a.set(this, x_2.b())
        return true
    }

    // Parks the caller in the slot until g() resumes it; resumes at once if the slot is not idle
    suspend fun e(): Unit = suspendCoroutineUninterceptedOrReturn { uCont ->
        val cont = e6.n_2(uCont.intercepted(), 1)
        cont.A()
        // If the slot is not idle (for example a wake-up is already pending), the caller is
        // resumed at once rather than parked.
        if (!a.compareAndSet(this, x_2.b(), cont)) {
            cont.resume(Unit)
        }
        cont.w()
    }

    fun f(owner: w_2): Array<Continuation<*>> {
        a.set(this, null)
        return i6.c_2.a
    }

    // Wakes a parked continuation, or marks an idle slot as pending
    fun g() {
        // Retries whenever a compareAndSet loses a race and the slot changed in between.
        do {
            val tmp = a.get(this)
            when {
                // Repeated wake-ups with nothing parked collapse into one pending mark.
                tmp == null || tmp === x_2.c() -> return
                tmp === x_2.b() -> {
                    if (a.compareAndSet(this, tmp, x_2.c())) return
                }
                else -> {
                    // The slot goes back to idle before resuming, so only the thread that wins
                    // this compareAndSet resumes the continuation.
                    if (a.compareAndSet(this, tmp, x_2.b())) {
                        @Suppress("UNCHECKED_CAST")
                        (tmp as e6.n_2<Unit>).resume(Unit)
                        return
                    }
                }
            }
        } while (true)
    }

    companion object {
        private val a = java.util.concurrent.atomic.AtomicReferenceFieldUpdater.newUpdater(
            y_2::class.java, Any::class.java, "_state"
        )
    }

    // Resets the slot to idle and tells whether it was pending
    fun h(): Boolean {
        // The slot must not be free here, because the !! throws on null.
        return a.getAndSet(this, x_2.b())!! === x_2.c()
    }
}
