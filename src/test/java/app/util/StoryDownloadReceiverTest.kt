/*
 * Checks that StoryDownloadReceiver calls back only for a download id it was told to wait for, and
 * only once per id.
 */
package app.util

import android.app.DownloadManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoryDownloadReceiverTest {

    @Test
    fun onlyAPendingDownloadIdCompletesAndOnlyOnce() {
        val completed = mutableListOf<Long>()
        val receiver = StoryDownloadReceiver { completed += it }
        fun broadcast(id: Long?) = receiver.onReceive(RuntimeEnvironment.getApplication(),
            Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).apply { if (id != null) putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id) })

        // Arrives before the id is added as pending, so it is ignored.
        broadcast(5)
        receiver.addPendingDownload(5)
        broadcast(null)
        broadcast(6)
        assertEquals(emptyList<Long>(), completed)
        broadcast(5)
        // The second completion for 5 is ignored, so the id is no longer pending after its first
        // completion.
        broadcast(5)
        assertEquals(listOf(5L), completed)
    }
}
