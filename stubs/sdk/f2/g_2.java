// Stand-in for AdMob's ad request, under the obfuscated name f2.g_2 the app references (not served by Maven Central): an empty request; a_2 is its builder, g() builds.
package f2;

public final class g_2 {

    private g_2() { }

    public static class a_2 {

        public a_2() { }

        /** Build. */
        public g_2 g() {
            return new g_2();
        }
    }
}
