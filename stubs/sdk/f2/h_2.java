// Stand-in for AdMob's ad size, under the obfuscated name f2.h_2 the app references (not served by Maven Central): holds the requested width in dp.
package f2;

import android.content.Context;

public final class h_2 {

    private final int widthDp;

    private h_2(int widthDp) {
        this.widthDp = widthDp;
    }

    /** Adaptive banner size for the given width. */
    public static h_2 a(Context context, int widthDp) {
        return new h_2(widthDp);
    }

    public int getWidth() {
        return widthDp;
    }
}
