/*
 * Drives the main screen under Robolectric from a signed-in start through the friends grid,
 * opening the story viewer from a cell or a search, the alert for each failed search, and the
 * snackbar retry while offline. Waits poll observable state with idleUntil. Results are read from
 * views, logged analytics events, recorded Crashlytics data and the search view model.
 */
package app.stories

import android.app.AlertDialog
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.common.SessionStore
import app.stories2.StoriesFragment
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ru.nordetia.storiesvk.MainActivity
import ru.nordetia.storiesvk.R
import testsupport.idleUntil
import testsupport.setNetwork
import testsupport.signIn
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class StoriesFeedFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    private val analytics = FirebaseAnalytics.getInstance(app)

    /**
     * Some tests turn the network off, so it is turned back on after every test.
     */
    @After
    fun restoreNetwork() = setNetwork(true)

    /** The main screen as the app starts it, with the friends tab selected. */
    private fun openFeed(token: String = "token-ivan"): MainActivity {
        // The token selects which account the test runs as. The no-stories test passes a different
        // one.
        signIn(token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits both for the stories to reach the session and for the loading frame to hide, so
        // later checks see a settled screen.
        idleUntil("stories") { SessionStore.stories.value != null && activity.loadingFrame.visibility == View.GONE }
        activity.findViewById<TabLayout>(R.id.bottomTabs).getTabAt(0)!!.select()
        return activity
    }

    private val MainActivity.loadingFrame get() = findViewById<View>(R.id.loading_frame)
    private val MainActivity.grid get() = findViewById<RecyclerView>(R.id.rvFriendsStories)
    /**
     * Found by its dialog tag. It is null while no viewer is open.
     */
    private val MainActivity.viewer get() = supportFragmentManager.findFragmentByTag("stories_dialog") as StoriesFragment?
    private val MainActivity.viewerOwner get() = viewer?.view?.findViewById<TextView>(R.id.tvOwnerName)?.text?.toString()

    private fun MainActivity.search(link: String) {
        findViewById<EditText>(R.id.searchInput).setText(link)
        findViewById<Button>(R.id.searchButton).performClick()
    }

    /** The search fails for want of a connection, which then comes back with the snackbar shown. */
    private fun MainActivity.searchWithoutConnection(link: String) {
        // The network comes back only after the snackbar appears, so the failed search has already
        // been reported.
        setNetwork(false)
        search(link)
        idleUntil("snackbar") { findViewById<TextView>(MaterialR.id.snackbar_text) != null }
        setNetwork(true)
    }

    /**
     * Reads the source parameter of the newest view_story event, which records whether the viewer
     * was opened from the feed or from a search.
     */
    private fun lastViewSource() =
        analytics.loggedEvents.last { it.name == "view_story" }.params!!.getString("source")

    @Test
    fun gridShowsOneCellPerOwnerWithStories() {
        val activity = openFeed()
        idleUntil("grid") { activity.grid.childCount == 5 }
        val cells = (0 until 5).map { activity.grid.getChildAt(it) }
        assertEquals(
            listOf("Мария", "Пётр", "Анна", "Клуб путешествий", "Городские новости"),
            cells.map { it.findViewById<TextView>(R.id.txtFriendsNameRoll).text.toString() },
        )
        // Images load asynchronously, so the test waits until every cell's preview and avatar hold
        // a drawable.
        idleUntil("images") {
            cells.all { it.findViewById<ImageView>(R.id.preview_story_image).drawable != null && it.findViewById<ImageView>(R.id.imgFriendsAvatarRoll).drawable != null }
        }
        val fragment = activity.supportFragmentManager.findFragmentByTag("FriendsFragment")!!
        // Reads the view model's state directly to check which preview size each item's URL asks
        // for.
        val items = runBlocking { ViewModelProvider(fragment)[StorySearchViewModel::class.java].state.first() }.stories
        // a third of the 320 px window asks for 106 px: the photo's 130 px size and the video's 130 px frame
        assertTrue(items[0].previewUrl.contains("?s=m&"))
        assertTrue(items[4].previewUrl.contains("?s=130&"))
    }

    @Test
    fun withoutStoriesTheGridHidesAndTheNoStoriesTextShows() {
        // This account has no stories, so the empty text shows and the grid is hidden.
        val activity = openFeed("token-oleg")
        idleUntil("no stories text") { activity.findViewById<View>(R.id.tvNoStories).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.grid.visibility)
    }

    @Test
    fun tappingACellOpensTheViewerAtThatOwner() {
        val activity = openFeed()
        idleUntil("grid") { activity.grid.childCount == 5 }
        // A click on the second cell opens the viewer at the second owner, and the logged source
        // is feed.
        activity.grid.getChildAt(1).performClick()
        idleUntil("viewer") { activity.viewerOwner == "Пётр" }
        assertEquals("feed", lastViewSource())
    }

    @Test
    fun searchByLinkOrNameOpensTheViewerAtThatUserOrCommunity() {
        val activity = openFeed()
        activity.search("https://vk.com/maria")
        // Right after the click the search has started but not finished, so the loading frame
        // shows. It hides again once the viewer opens.
        assertEquals(View.VISIBLE, activity.loadingFrame.visibility)
        idleUntil("Мария's stories") { activity.viewerOwner == "Мария" }
        assertEquals("search", lastViewSource())
        assertEquals(View.GONE, activity.loadingFrame.visibility)
        activity.viewer!!.dismiss()

        val input = activity.findViewById<EditText>(R.id.searchInput)
        input.setText("travelclub")
        // The keyboard's search action starts a search just as the button does, here with a bare
        // screen name.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil("the community's stories") { activity.viewerOwner == "Клуб путешествий" }
    }

    @Test
    fun eachFailedSearchShowsItsAlert() {
        val activity = openFeed()
        // Each input is paired with its expected alert. Empty input and a link with no name count
        // as empty, a link to another site as invalid, and the stub's answers cover the API error,
        // not found, private and unexpected cases.
        for ((link, message) in listOf(
            "" to R.string.emptyLinkMessage,
            "https://vk.com/" to R.string.emptyLinkMessage,
            "https://example.com/maria" to R.string.invalidLinkMessage,
            "nobody" to R.string.apiErrorMessage,
            "oleg" to R.string.ownerNotFoundMessage,
            "anna" to R.string.usersAccessPrivate,
            "vk.com/someapp" to R.string.unexpectedErrorMessage,
        )) {
            val previous = ShadowAlertDialog.getLatestAlertDialog()
            activity.search(link)
            idleUntil("alert for '$link'") { ShadowAlertDialog.getLatestAlertDialog() !== previous }
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(link, activity.getString(message), shadowOf(alert).message.toString())
            // The loop tells alerts apart by identity, so each must be a new dialog. Every alert
            // except the unexpected-error one is confirmed with its positive button.
            if (message != R.string.unexpectedErrorMessage) alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // The unexpected case records its screen name as a Crashlytics key along with a
        // NoSuchElementException, and no failed search opens a viewer.
        val crashes = FirebaseCrashlytics.getInstance()
        assertEquals("someapp", crashes.customKeys["search_link"])
        assertTrue(crashes.recordedExceptions.last() is NoSuchElementException)
        assertEquals(null, activity.viewer)
    }

    @Test
    fun withoutConnectionASnackbarRetriesTheSameSearchOnce() {
        val activity = openFeed()
        activity.searchWithoutConnection("maria")
        // The snackbar action runs the failed search again, and with the network back it now
        // succeeds.
        activity.findViewById<Button>(MaterialR.id.snackbar_action).performClick()
        idleUntil("Мария's stories") { activity.viewerOwner == "Мария" }

        // the pending search is relaunched at most once: no second search starts
        val fragment = activity.supportFragmentManager.findFragmentByTag("FriendsFragment")!!
        // Calling relaunchPendingSearch again after the retry must leave the loading frame hidden.
        ViewModelProvider(fragment)[StorySearchViewModel::class.java].relaunchPendingSearch()
        assertEquals(View.GONE, activity.loadingFrame.visibility)
    }

    @Test
    fun aSearchThatSucceedsAfterAConnectionFailureLeavesNoRetryBehind() {
        val activity = openFeed()
        activity.searchWithoutConnection("maria")
        val previous = ShadowAlertDialog.getLatestAlertDialog()
        // A new search after the offline failure reaches the stub and ends in the not found alert.
        activity.search("oleg")
        idleUntil("the not found alert") { ShadowAlertDialog.getLatestAlertDialog() !== previous }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the alert to close") { !alert.isShowing }
        // Once the alert closes, a hidden loading frame and no open viewer show that the earlier
        // offline search did not run again.
        assertEquals(View.GONE, activity.loadingFrame.visibility)
        assertEquals(null, activity.viewer)
    }
}
