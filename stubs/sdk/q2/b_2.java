// Stand-in for AdMob's interstitial load callback, under the obfuscated name q2.b_2 the app references (not served by Maven Central): no-op callbacks a (failed) and b (loaded).
package q2;

import f2.m_2;

public abstract class b_2 {

    public b_2() { }

    /** Failed to load. */
    public void a(m_2 error) { }

    /** Loaded. */
    public void b(a_2 ad) { }
}
