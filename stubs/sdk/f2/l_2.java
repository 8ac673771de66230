// Stand-in for AdMob's full-screen content callback, under the obfuscated name f2.l_2 the app references (not served by Maven Central): no-op callbacks e (shown) and c (failed to show).
package f2;

public abstract class l_2 {

    public l_2() { }

    /** Shown. */
    public void e() { }

    /** Failed to show. */
    public void c(b_2 error) { }
}
