// Stand-in for AdMob's ad listener, under the obfuscated name f2.d_2 the app references (not served by Maven Central): no-op callbacks l (failed to load) and q (loaded).
package f2;

public abstract class d_2 {

    public d_2() { }

    /** Failed to load. */
    public void l(m_2 error) { }

    /** Loaded. */
    public void q() { }
}
