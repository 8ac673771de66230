// The host of the start command (README): stands in for a device. It starts the stub server and the
// app under Robolectric the way a user starts it (the launcher activity, the sign-in page's redirect
// handed to the WebView's client as the WebView would, then the main screen and the first feed owner's
// story viewer), writes a PNG of each screen it reaches into target/screenshots and prints the texts
// each shows. Run by `mvn -q test -Dtest=StartApp`; it is not one of the tests.
package host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.SessionStore
import app.stories2.StoriesFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.nordetia.storiesvk.MainActivity
import ru.nordetia.storiesvk.R
import ru.nordetia.storiesvk.ui.auth.AuthActivity
import testsupport.idleUntil
import testsupport.stubServerUrl
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val outDir = File("target/screenshots")

    @Test
    fun start() {
        println("stub server: " + stubServerUrl())
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val auth = Robolectric.buildActivity(AuthActivity::class.java, launch).setup().get()
        val webView = auth.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        println("sign-in page: " + shadowOf(webView).lastLoadedUrl)
        screen("sign-in", auth.window.decorView)

        val signIn = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        signIn.instanceFollowRedirects = false
        webView.webViewClient.shouldOverrideUrlLoading(webView, signIn.getHeaderField("Location"))

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(auth).nextStartedActivity).setup().get()
        idleUntil("the main screen's data", 30_000) {
            SessionStore.stories.value != null && main.findViewById<View>(R.id.loading_frame).visibility == View.GONE &&
                main.findViewById<TextView>(R.id.profileName)?.text?.isNotEmpty() == true
        }
        screen("main", main.window.decorView)

        main.findViewById<TabLayout>(R.id.bottomTabs).getTabAt(0)!!.select()
        idleUntil("the friends' stories", 30_000) { main.findViewById<RecyclerView>(R.id.rvFriendsStories).childCount > 0 }
        screen("friends", main.window.decorView)

        val viewer = StoriesFragment.newStoryAt(0)
        viewer.show(main.supportFragmentManager, "stories_dialog")
        idleUntil("the first owner's story", 30_000) {
            viewer.view?.findViewById<ImageView>(R.id.imageStoryItem)?.drawable != null &&
                viewer.requireView().findViewById<ImageView>(R.id.imgOwnerAvatar).drawable != null
        }
        screen("viewer", viewer.requireDialog().window!!.decorView)
    }

    private fun screen(name: String, view: View) {
        idleUntil("$name drawn") { view.width > 0 }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        view.draw(Canvas(bitmap))
        outDir.mkdirs()
        val file = File(outDir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen $name: $file")
        println("  texts: " + texts(view).joinToString(" | "))
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
