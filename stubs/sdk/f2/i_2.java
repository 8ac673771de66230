// Stand-in for AdMob's banner view, under the obfuscated name f2.i_2 the app references (not served by Maven Central): a plain placeholder view; b (load) reports through the listener, a destroys.
package f2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class i_2 extends TextView {

    private String adUnitId;
    private h_2 adSize;
    private d_2 listener;

    public i_2(Context context) {
        super(context);
        setText("AdMob");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#1E88E5"));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(h_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(d_2 listener) {
        this.listener = listener;
    }

    /** Load: always succeeds, posting q() to whichever listener is set when it runs. */
    public void b(g_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            d_2 current = listener;
            if (current != null) {
                current.q();
            }
        });
    }

    /** Destroy: drops the listener, so pending load callbacks are not delivered. */
    public void a() {
        listener = null;
    }
}
