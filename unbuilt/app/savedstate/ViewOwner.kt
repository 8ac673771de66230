/*
 * Stores a SavedStateOwner as a tag on a view, or clears it with null.
 */
package app.savedstate

import android.view.View

@Suppress("unused")
fun View.setViewOwner(owner: SavedStateOwner?) {
    setTag(R.id.viewOwner, owner)
}
