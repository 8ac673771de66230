/*
 * Drives the stories viewer dialog on top of a running main screen under Robolectric, where story
 * timers only move as the tests idle the main looper. Each test signs in, waits for the feed, and
 * opens a StoriesFragment through open. It then reads the viewer's own views through view and the
 * resumed story page's views through pageView. Playback, buffering and errors are simulated by
 * calling the VideoView's listeners directly with a shadow MediaPlayer, and taps are synthetic
 * touch events sent to the page. Downloads are checked through the DownloadManager shadow, the
 * broadcast receivers registered on the application, and the recorded analytics events.
 */
package app.stories2

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import app.common.SessionStore
import app.util.ErrorHandler
import app.util.StoryDownloadReceiver
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.util.ReflectionHelpers
import ru.nordetia.storiesvk.MainActivity
import ru.nordetia.storiesvk.R
import ru.nordetia.vkapi.model.Photo
import ru.nordetia.vkapi.model.Story
import testsupport.idleUntil
import testsupport.signIn
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoriesFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controller for the main screen the viewer is shown over; tests also use it to pause and
     * resume the activity.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * The fragment most recently passed to open; view and page read from it, so open must run
     * before either.
     */
    private lateinit var viewer: StoriesFragment

    @Before
    fun loadMainScreen() {
        // Every test reads the feed, so the main screen is started through resume and the test
        // blocks until SessionStore holds the stories.
        signIn()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil("the feed") { SessionStore.stories.value != null }
    }

    /**
     * Looks up a feed entry by owner id; first throws if no owner has that id.
     */
    private fun owner(id: Long) = SessionStore.stories.value!!.first { it.ownerObject.ownerId == id }

    private fun open(fragment: StoriesFragment) {
        viewer = fragment
        // Shown as a dialog with a tag, so dismiss later removes it from the activity's fragment
        // manager.
        fragment.show(main.get().supportFragmentManager, "stories_dialog")
        // Runs the tasks already queued on the main looper, so the dialog's views exist before the
        // test reads them.
        idle(0)
    }

    /** Owner 2 is the feed's first. */
    private fun openMaria() = open(StoriesFragment.newStoryAt(0))

    /**
     * Moves the fake clock forward by ms and runs whatever became due, so each story's progress
     * advances by exactly that much.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T : View> view(id: Int): T = viewer.requireView().findViewById(id)

    /**
     * ViewPager2 resumes only its current page, so the single resumed StoryFragment is the story
     * on screen; single throws if none or several are resumed.
     */
    private fun page() = viewer.childFragmentManager.fragments.filterIsInstance<StoryFragment>().single { it.isResumed }.requireView()

    private fun <T : View> pageView(id: Int): T = page().findViewById(id)

    private fun pagerAt() = view<ViewPager2>(R.id.storiesPager).currentItem

    /**
     * Progress of each indicator bar in order; a finished story reads 1000, so a 4 s photo at 2 s
     * reads 500.
     */
    private fun segments() = view<LinearLayout>(R.id.storiesIndicator).children.map { (it as ProgressBar).progress }.toList()

    /**
     * Visibility of the download button, its progress spinner and its done icon, in that order.
     */
    private fun downloadRow() = listOf(R.id.btnDownload, R.id.progressStoryDownload, R.id.imgStoryDownloadCompleted).map { view<View>(it).visibility }

    private fun awaitImage() = idleUntil("the story image") { pageView<ImageView>(R.id.imageStoryItem).drawable != null }

    private fun video() = pageView<VideoView>(R.id.videoStoryItem)

    /** A player that knows the stub video's length, 5 s. */
    private fun player() = MediaPlayer().apply {
        // Every data source reports a 5000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        setDataSource("video.mp4")
        prepare()
    }

    /**
     * Reads the listener the app set on the VideoView through a private field and calls it
     * directly, standing in for an info event from a real player.
     */
    private fun videoInfo(what: Int) =
        ReflectionHelpers.getField<MediaPlayer.OnInfoListener>(video(), "mOnInfoListener").onInfo(player(), what, 0)

    /**
     * Sends a down and an up event at the same x with heldMs of fake time between them; whileHeld
     * runs while the finger is still down.
     */
    private fun touch(x: Float, heldMs: Long = 50, whileHeld: () -> Unit = {}) {
        val page = page()
        val down = SystemClock.uptimeMillis()
        // The y of 500 is the same for every touch, so only x decides which side of the page was
        // hit.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 500f, 0))
        idle(heldMs)
        whileHeld()
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMs, MotionEvent.ACTION_UP, x, 500f, 0))
        idle(0)
    }

    @Test
    fun anOwnerOpensWithNameAvatarCurrentDateAndAPageAndSegmentPerStory() {
        // newAllStories opens the saved owner, while newStoryAt(0) opens the first feed entry, so
        // the loop covers both entry points.
        SessionStore.saveOwner(owner(3))
        for ((name, owner, fragment) in listOf(
            Triple("Мария", owner(2), StoriesFragment.newStoryAt(0)),
            Triple("Пётр", owner(3), StoriesFragment.newAllStories()),
        )) {
            open(fragment)
            assertEquals(name, view<TextView>(R.id.tvOwnerName).text.toString())
            assertEquals(ErrorHandler.formatStoryDate(app, owner.storyList[0].date), view<TextView>(R.id.tvStoryDate).text.toString())
            assertEquals(2, view<ViewPager2>(R.id.storiesPager).adapter!!.itemCount)
            // Each of the two stories has its own segment, and none has started yet.
            assertEquals(listOf(0, 0), segments())
            idleUntil("the avatar") { view<ImageView>(R.id.imgOwnerAvatar).drawable != null }
            // Closes this viewer before the next iteration opens another.
            viewer.dismiss()
        }
    }

    @Test
    fun aPhotoRunsFourSecondsAndAVideoItsLengthPlusOneHoldingWhileItBuffersThenTheViewerCloses() {
        openMaria()
        awaitImage()
        // The loading spinner is hidden once the photo is shown.
        assertEquals(View.GONE, pageView<View>(R.id.progress).visibility)
        // Halfway through the photo's 4 s: 2000 / 4000 of 1000 gives 500.
        idle(2000)
        assertEquals(listOf(500, 0), segments())
        // At 4 s the photo ends and the pager moves to the video, whose date and source then show.
        idle(2000)
        assertEquals(1, pagerAt())
        assertEquals(ErrorHandler.formatStoryDate(app, owner(2).storyList[1].date), view<TextView>(R.id.tvStoryDate).text.toString())
        assertEquals(owner(2).storyList[1].srcUrl, shadowOf(video()).videoPath)
        assertEquals(ShadowVideoView.START, shadowOf(video()).currentVideoState)

        // While the video buffers, its progress holds: after a further 1000 ms the second segment
        // is still 0.
        videoInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.progress, R.id.textStoryVideoBuffer).map { pageView<View>(it).visibility })
        idle(1000)
        assertEquals(listOf(1000, 0), segments())
        videoInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.progress, R.id.textStoryVideoBuffer).map { pageView<View>(it).visibility })
        // The video's run is its 5 s length plus 1 s, so 3000 ms after buffering ends reads 3000 /
        // 6000, that is 500.
        idle(3000)
        assertEquals(listOf(1000, 500), segments())
        // At 6000 ms the last story ends and the viewer closes itself.
        idle(3000)
        assertFalse(viewer.isAdded)
    }

    @Test
    fun anImageThatFailsToLoadOrAVideoThatFailsToPlayShowsItsToastAndIsReported() {
        val photo = owner(2).storyList[0]
        // The photo URL is changed so that the image cannot load.
        val missing = photo.srcUrl.replace("story_u2_21", "missing")
        val broken = Story(photo.storyId, photo.ownerId, photo.date, false, "photo", Photo(0, listOf(Photo.Size("x", missing, 1, 1))), null)
        // The saved owner keeps the real video as its second story, so one run covers both
        // failures.
        SessionStore.saveOwner(owner(2).copy(storyList = listOf(broken, owner(2).storyList[1])))
        open(StoriesFragment.newAllStories())
        // The same list is read after each failure; only its last entry is checked.
        val reports = FirebaseCrashlytics.getInstance().recordedExceptions
        idleUntil("the image error") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.image_load_error) }
        assertTrue(reports.last().message!!.endsWith(missing))

        // The failed photo still runs its 4 s, after which the video page is current.
        idle(4000)
        // Calls the VideoView's error listener directly, as if playback failed with an I/O error.
        shadowOf(video()).onErrorListener.onError(player(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        assertEquals(app.getString(R.string.video_play_error), ShadowToast.getTextOfLatestToast())
        assertTrue(reports.last().message!!.endsWith(owner(2).storyList[1].srcUrl))
        // After the error the video is stopped rather than left playing.
        assertEquals(ShadowVideoView.STOP, shadowOf(video()).currentVideoState)
    }

    @Test
    fun aTapGoesBackOnTheLeftAndOnElsewhereAndHoldingPausesTheStoryAndTheVideo() {
        openMaria()
        awaitImage()
        idle(2000)
        // A tap on the left while on the first story restarts it rather than moving.
        touch(100f) // back at the first story: it starts over
        assertEquals(0 to listOf(0, 0), pagerAt() to segments())
        idle(1000)
        // The restarted photo counts from zero: 1000 / 4000 of 1000 gives 250.
        assertEquals(listOf(250, 0), segments())

        // A tap on the right finishes the photo and moves to the video.
        touch(600f)
        assertEquals(1 to listOf(1000, 0), pagerAt() to segments())
        // Rendering start lets the video's progress begin.
        videoInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
        idle(1200)
        // 1200 ms of a 6000 ms run gives 200, and it stays 200 while the finger is held for 1000
        // ms, with the video paused.
        touch(600f, 1000) {
            assertEquals(listOf(1000, 200), segments())
            assertEquals(ShadowVideoView.PAUSE, shadowOf(video()).currentVideoState)
        }
        assertEquals(ShadowVideoView.START, shadowOf(video()).currentVideoState)
        // The 1000 ms hold did not count: 2400 ms of playing time gives 400.
        idle(1200)
        assertEquals(listOf(1000, 400), segments())

        // A tap at x 300 still counts as the left side, so it goes back to the first story.
        touch(300f) // the left part's edge
        assertEquals(0 to listOf(0, 0), pagerAt() to segments())
    }

    @Test
    fun theAvatarOpensTheProfileAndClosingTellsTheMainScreen() {
        // One more pause and resume of the main screen before the viewer opens.
        main.pause().resume()
        idle(40_000)
        // The newest dialog before the viewer opens; the later assertNotSame shows that closing
        // the viewer led to a new dialog being shown.
        val adAtLoad = ShadowAlertDialog.getLatestAlertDialog()
        openMaria()
        view<View>(R.id.imgOwnerAvatar).performClick()
        val profile = shadowOf(app).nextStartedActivity
        // The avatar opens owner 2's profile page as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW to "https://vk.com/id2", profile.action to profile.dataString)

        view<View>(R.id.btnClose).performClick()
        idle(0)
        assertFalse(viewer.isAdded)
        assertNotSame(adAtLoad, ShadowAlertDialog.getLatestAlertDialog())
        // Closing the viewer also makes the main screen's rate prompt visible.
        assertEquals(View.VISIBLE, main.get().findViewById<View>(R.id.appRateContainer).visibility)
    }

    @Test
    fun downloadAsksForTheCurrentStoryAndItsRowShowsProgressThenCompletion() {
        val manager = app.getSystemService(DownloadManager::class.java)
        // Robolectric numbers downloads from 0, an id DownloadManager never gives: another app takes it.
        manager.enqueue(DownloadManager.Request(Uri.parse("https://example.com/other")))
        val events = FirebaseAnalytics.getInstance(app).loggedEvents
        openMaria()
        // Checks the row for the story on screen: id is the DownloadManager request id, and id - 1
        // is that story's index, because the first enqueue above took id 0.
        fun download(id: Long, file: String, mime: String) {
            assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), downloadRow())
            view<View>(R.id.btnDownload).performClick()
            // Each click logs an analytics event before the download starts.
            assertEquals("story_download_click", events.last().name)
            val request = shadowOf(shadowOf(manager).getRequest(id))
            assertEquals(owner(2).storyList[id.toInt() - 1].srcUrl, request.uri.toString())
            assertEquals(file to mime, request.title to request.mimeType)
            // The file is saved under the public Download folder in its own subfolder, named by
            // the given file name.
            assertTrue(File(request.destination.path!!).path.endsWith("/Download/VkStories/$file"))
            assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), downloadRow())
        }
        // Download of the photo, then a tap to the right and download of the video, which gets the
        // next id.
        download(1, "2_21.jpg", "image/jpeg")
        touch(600f)
        download(2, "2_22.mp4", "video/mp4")

        // Only the video's request is reported complete, and the row now on screen is the video's.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 2L))
        idle(0)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), downloadRow())
        assertEquals("story_download_finish", events.last().name)

        // The completion receiver is registered on the application only while the viewer is open;
        // dismissing it unregisters the receiver.
        val listening = { shadowOf(app).registeredReceivers.any { it.broadcastReceiver is StoryDownloadReceiver } }
        assertTrue(listening())
        viewer.dismiss()
        idle(0)
        assertFalse(listening())
    }

    @Test
    fun withoutADownloadManagerAToastSaysSo() {
        // With the service removed from the base context, the app gets no DownloadManager.
        Shadow.extract<ShadowContextImpl>(app.baseContext).removeSystemService(Context.DOWNLOAD_SERVICE)
        openMaria()
        view<View>(R.id.btnDownload).performClick()
        assertEquals(app.getString(R.string.download_manager_unavailable), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onAndroid9ADownloadAsksForStorageAndStartsOnceItIsGranted() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field shared by every test, so it is restored in finally even when
        // an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            openMaria()
            view<View>(R.id.btnDownload).performClick()
            // The permission is requested through the main activity, not the dialog.
            val asked = shadowOf(main.get()).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // The result is passed to the activity as the system would, and the download then
            // starts.
            main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
            assertEquals(1, manager.requestCount)
            // No other request was enqueued in this test, so the first story's download has id 0.
            assertEquals(owner(2).storyList[0].srcUrl, shadowOf(manager.getRequest(0)).uri.toString())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
