// Stand-in for the myTarget SDK's MyTargetView (not served by Maven Central): a plain placeholder view; loading reports through the listener.
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends TextView {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    private int slotId;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
        setText("myTarget");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#E53935"));
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public MyTargetViewListener getListener() {
        return listener;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    /** Always succeeds: posts onLoad then onShow to whichever listener is set when it runs. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MyTargetViewListener current = listener;
            if (current != null) {
                current.onLoad(this);
                current.onShow(this);
            }
        });
    }

    /** Drops the listener, so pending load callbacks are not delivered. */
    public void destroy() {
        listener = null;
    }
}
