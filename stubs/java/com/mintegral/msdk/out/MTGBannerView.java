// Stand-in for the Mintegral ad SDK's MTGBannerView used by this project.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import standin.Refusals;

public class MTGBannerView extends FrameLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile String unitId;
    private volatile BannerAdListener listener;
    private volatile boolean released;

    public MTGBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String unitId) {
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * No network load, unlike Mintegral: a refused unit gets onLoadFailed; otherwise
     * onLoadSuccessed and onLogImpression follow. Size, close button and refresh settings are
     * ignored.
     */
    public void load() {
        final String unit = unitId;
        if (Refusals.mtg.contains(unit)) {
            final String msg = "no fill: unit " + unit + " refused";
            MAIN.post(() -> {
                BannerAdListener l = listener;
                if (!released && l != null) l.onLoadFailed(msg);
            });
            return;
        }
        MAIN.post(() -> {
            BannerAdListener l = listener;
            if (!released && l != null) l.onLoadSuccessed();
        });
        MAIN.post(() -> {
            BannerAdListener l = listener;
            if (!released && l != null) l.onLogImpression();
        });
    }

    public void release() {
        released = true;
        listener = null;
    }
}
