/*
 * Wraps a SavedStateRegistry for an owner and hooks it and a Recreator to the owner's lifecycle.
 * attach must run while that lifecycle is still INITIALIZED. performRestore attaches on first use
 * and must run before STARTED, and performSave writes the registry's state into the given bundle.
 * Factory.create is the only way to build one.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class Restarter private constructor(private val owner: SavedStateOwner) {

    /**
     * Set by attach so that performRestore attaches only once.
     */
    private var restarted = false

    val savedStateRegistry = SavedStateRegistry()

    fun attach() {
        val lifecycle = owner.lifecycle
        if(lifecycle.currentState != Lifecycle.State.INITIALIZED) {
            throw IllegalStateException("Restarter must be created only during owner's initialization stage")
        }
        lifecycle.addObserver(Recreator(owner))
        savedStateRegistry.performAttach(lifecycle)
        restarted = true
    }

    fun performRestore(bundle: Bundle?) {
        if(restarted == false) {
            attach()
        }
        val lifecycle = owner.lifecycle
        if(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException("performRestore cannot be called when owner is ${lifecycle.currentState}")
        }
        savedStateRegistry.performRestore(bundle)
    }

    fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }

    companion object Factory {

        @JvmStatic
        fun create(owner: SavedStateOwner): Restarter {
            return Restarter(owner)
        }
    }
}
