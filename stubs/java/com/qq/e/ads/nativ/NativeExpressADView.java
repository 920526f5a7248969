// Stand-in for the Tencent ad SDK's NativeExpressADView, used by this project.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD owner;
    private volatile boolean destroyed;

    NativeExpressADView(Context context, NativeExpressAD owner) {
        super(context);
        this.owner = owner;
    }

    /** Answers onRenderSuccess(this) then onADExposure(this) on the owning ad's listener. */
    public void render() {
        // Exposure follows render here even off screen; the SDK reports it only once the view
        // shows.
        answer(() -> owner.listener().onRenderSuccess(this));
        answer(() -> owner.listener().onADExposure(this));
    }

    public void destroy() {
        destroyed = true;
    }

    private void answer(Runnable callback) {
        owner.mainHandler().post(() -> {
            if (!destroyed && owner.listener() != null) {
                callback.run();
            }
        });
    }
}
