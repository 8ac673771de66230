package testsupport

import android.os.Looper
import app.common.Preferences
import app.common.SessionStore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

/**
 * Starts the stub server once per test JVM (Robolectric's sandboxes load this class again, so the
 * system property is the guard) and points the app's settings at it, by the host name stub.host.
 */
fun stubServerUrl(): String = synchronized(System.getProperties()) {
    System.getProperty("stub.url") ?: StubServer.start(0).also { setNetwork(true) }.baseUrl().replace("127.0.0.1", "stub.host").also { url ->
        System.setProperty("stub.url", url)
        System.setProperty("vk.api.url", url + "method/")
        System.setProperty("app.config.url", url)
        System.setProperty("vk.sign_in.url", url + "oauth/authorize")
    }
}

/** A session as sign-in leaves it, with nothing loaded yet, against the stub server. */
fun signIn(token: String = "token-ivan") {
    stubServerUrl()
    SessionStore.clear()
    val app = RuntimeEnvironment.getApplication()
    Preferences.putString(app, "user_token", token)
    Preferences.putString(app, "user_id", "1")
}

/** Takes the network away (stub.host no longer resolves) or gives it back. */
fun setNetwork(connected: Boolean) {
    File(System.getProperty("jdk.net.hosts.file")).writeText("127.0.0.1 localhost" + (if (connected) " stub.host" else "") + "\n")
}

/** Runs the main looper until [done] is true (background threads post to it), or fails after [timeoutMs]. */
fun idleUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}
