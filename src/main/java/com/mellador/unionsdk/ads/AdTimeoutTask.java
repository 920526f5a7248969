/*
 * Marks an ad load as timed out when a handler runs it after a delay. run sets the public timedOut
 * flag and then calls onLoadTimeout. That shows a long toast, which a subclass can turn off by
 * overriding shouldShowTimeoutToast. It then reports an ad_time event for the placement.
 */
package com.mellador.unionsdk.ads;

import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter.EventBuilder;

public class AdTimeoutTask implements Runnable {
    /**
     * Starts false and is set to true only in run. Callers can check it after the task has been
     * posted to learn whether the delay expired.
     */
    public boolean timedOut = false;
    private String placement = "";

    public AdTimeoutTask(String placement) {
        this.placement = placement;
    }

    public void run() {
        this.timedOut = true;
        this.onLoadTimeout();
    }

    public void onLoadTimeout() {
        if(shouldShowTimeoutToast()) {
            Toast.makeText(EngineBridge.getAppContext(), "加载广告超时", Toast.LENGTH_LONG).show();
        }

        if(!TextUtils.isEmpty(this.placement)) {
            // SHORT_TIMEOUT_MS is reported whatever delay the task was scheduled with. Nothing
            // is reported for a null or empty placement.
            new EventBuilder("ad_time")
                    .addParam("Placement", this.placement)
                    .setValue(AdManager2.SHORT_TIMEOUT_MS)
                    .build()
                    .report();
        }

    }

    /**
     * Hook for subclasses; returning false skips the toast but still reports the event.
     */
    protected boolean shouldShowTimeoutToast() {
        return true;
    }
}
