/*
 * Receives download broadcasts and forwards only those whose ID was registered through
 * addPendingDownload. Each match calls onDownloadCompleted with the ID and then drops it, so a
 * repeated broadcast for that ID is ignored unless the ID was added twice. An ID must be added
 * before its broadcast arrives, or that broadcast is ignored.
 */
package app.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Receives downloading completed callback from [android.app.DownloadManager].
 *
 * @param onDownloadCompleted is a lambda that will be called when downloading is finished. A single argument is the
 * downloading ID.
 */
class StoryDownloadReceiver(private val onDownloadCompleted: (downloadId: Long) -> Unit) : BroadcastReceiver() {

    /**
     * This is a list, so an ID added twice needs two broadcasts to clear. remove drops one
     * occurrence at a time.
     */
    private val pendingIds: MutableList<Long> = mutableListOf()

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            ErrorHandler.logError(NullPointerException("Params is null. Context = $context, intent = $intent"))
            return
        }

        // With nothing pending, a broadcast is ignored before its extras are read.
        if (pendingIds.isEmpty()) {
            Log.w(TAG, "onReceive: download received but there isn't expected downloads.")
            return
        }

        val downloadId = parseDownloadId(intent)
        if (downloadId == null) {
            Log.w(TAG, "onReceive: cannot parse download ID (it's NULL).")
            return
        }

        if (!pendingIds.contains(downloadId)) {
            Log.i(TAG, "onReceive: unexpected downloadId received.")
            return
        }

        // The callback runs before the ID is removed from the pending list.
        onDownloadCompleted(downloadId)
        removePendingDownload(downloadId)
    }

    private fun parseDownloadId(intent: Intent): Long? {
        // A missing extra reads as 0, and any ID of 0 or below is treated as absent.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L)
        return if (downloadId <= 0) null else downloadId
    }

    private fun removePendingDownload(id: Long) {
        pendingIds.remove(id)
    }

    fun addPendingDownload(id: Long) {
        pendingIds.add(id)
    }

    companion object {

        private const val TAG = "StoryDownloadReceiver"
    }
}
