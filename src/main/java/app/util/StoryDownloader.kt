/*
 * Enqueues a story file with the system DownloadManager and maps its completion broadcast back to
 * the story ID. Construction registers a StoryDownloadReceiver on the context right away. Each
 * download maps the returned download ID to the story ID and marks it pending on that receiver.
 * The receiver's callback then looks up the story and calls onDownloadCompleted. cancelAll
 * unregisters the receiver and clears the map, after which enqueued downloads continue but are no
 * longer reported.
 */
package app.util

import ru.nordetia.storiesvk.R.string as StringIds
import android.app.DownloadManager
import android.app.DownloadManager.Request
import android.content.Context
import android.content.IntentFilter
import android.os.Environment
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.net.toUri
import java.io.File
import ru.nordetia.vkapi.model.Story

/**
 * Launches downloading a story from network and saves it at the device storage.
 *
 * The actual download is managed by the [DownloadManager].
 *
 * @param context is the [android.content.Context] instance.
 * @param onDownloadCompleted is a lambda that is called when a story downloading has successfully finished.
 * A single argument is the ID of the downloaded story.
 */
class StoryDownloader(private val context: Context, private val onDownloadCompleted: (id: Long) -> Unit) {

    private val receiver: StoryDownloadReceiver
    /**
     * Written in download and read in the receiver callback. A download ID missing from this map
     * is logged instead of reported.
     */
    private val downloadIdToStoryId = mutableMapOf<Long, Long>()

    init {
        receiver = registerReceiver()
    }

    /**
     * The receiver is not registered again, so downloads started after this call are not reported
     * either.
     */
    fun cancelAll() {
        unregisterReceiver()
        downloadIdToStoryId.clear()
    }

    fun download(story: Story) {
        val downloadManager = getDownloadManager()
        if (downloadManager == null) {
            showToast(StringIds.download_manager_unavailable)
            return
        }

        val uri = story.srcUrl?.toUri()
        if (uri == null) {
            with(ErrorHandler) {
                logError(NullPointerException("Source file URI is NULL"), storyParams(story))
            }
            showToast(StringIds.download_source_missing)
            return
        }

        // The same name is used as the notification title and as the file name under the VkStories
        // folder.
        val fileName = ErrorHandler.storyFileName(story)
        val filePath = buildFilePath(fileName)

        try {
            // Allowed on mobile and Wi-Fi networks, including metered and roaming ones, with a
            // notification that stays after completion.
            val downloadId = downloadManager.enqueue(
                Request(uri)
                    .setTitle(fileName)
                    .setAllowedNetworkTypes(Request.NETWORK_MOBILE or Request.NETWORK_WIFI)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                    .setMimeType(getMimeType(story))
                    .setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filePath)
            )

            // Completion is reported only when both this map and the receiver know the ID.
            downloadIdToStoryId[downloadId] = story.storyId
            receiver.addPendingDownload(downloadId)
        } catch (e: Exception) {
            ErrorHandler.logError(e)
            showToast(StringIds.download_failed)
        }
    }

    private fun getDownloadManager(): DownloadManager? {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE)
        return manager as? DownloadManager
    }

    private fun getMimeType(story: Story): String {
        // Photo is checked first, so a story flagged as both types gets image/jpeg.
        return when {
            story.isPhoto -> "image/jpeg"
            story.isVideo -> "video/mp4"
            else -> throw NotImplementedError("Unknown story type = ${story.type}")
        }
    }

    private fun buildFilePath(fileName: String): String {
        // Example: the file name "a.mp4" gives "/VkStories/a.mp4", relative to the public
        // Downloads directory.
        return "${File.separator}VkStories${File.separator}$fileName"
    }

    private fun registerReceiver(): StoryDownloadReceiver {
        val broadcastReceiver = StoryDownloadReceiver(
            onDownloadCompleted = { downloadId ->
                val storyId = downloadIdToStoryId[downloadId]
                if (storyId == null) {
                    ErrorHandler.logError(
                        NullPointerException("`downloadIdToStoryId` doesn't contain download ID equals to $downloadId")
                    )
                } else {
                    onDownloadCompleted(storyId)
                }
            }
        )

        val action = DownloadManager.ACTION_DOWNLOAD_COMPLETE
        // Registered for every download-complete broadcast. The receiver filters them by its
        // pending IDs.
        context.registerReceiver(broadcastReceiver, IntentFilter(action))

        return broadcastReceiver
    }

    private fun showToast(@StringRes message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    private fun unregisterReceiver() {
        // Exceptions, such as the one thrown when unregistering a receiver twice, are logged and
        // not rethrown.
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            ErrorHandler.logError(e)
        }
    }
}
