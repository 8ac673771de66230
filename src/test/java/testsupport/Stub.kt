package testsupport

import stubserver.StubServer

/**
 * Starts the stub server once per test JVM (Robolectric's sandboxes load this class again, so the
 * system property is the guard) and points the app's settings at it.
 */
fun stubServerUrl(): String = synchronized(System.getProperties()) {
    System.getProperty("stub.url") ?: StubServer.start(0).baseUrl().also { url ->
        System.setProperty("stub.url", url)
        System.setProperty("vk.api.url", url + "method/")
        System.setProperty("app.config.url", url)
        System.setProperty("vk.sign_in.url", url + "oauth/authorize")
    }
}
