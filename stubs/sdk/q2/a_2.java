// Stand-in for AdMob's interstitial ad, under the obfuscated name q2.a_2 the app references (not served by Maven Central): b loads (always succeeds), c sets the full-screen callback, e shows a plain placeholder dialog and reports e() to it.
package q2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import f2.g_2;
import f2.l_2;

public class a_2 {

    private l_2 fullScreenCallback;

    public a_2() { }

    /** Load: posts callback.b with a new ad. */
    public static void b(Context context, String adUnitId, g_2 request, b_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.b(new a_2()));
    }

    /** Set the full-screen content callback. */
    public void c(l_2 callback) {
        fullScreenCallback = callback;
    }

    /** Show: a placeholder dialog; reports e() to the full-screen callback if set. */
    public void e(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("AdMob").setPositiveButton("OK", null).show();
        l_2 current = fullScreenCallback;
        if (current != null) {
            current.e();
        }
    }
}
