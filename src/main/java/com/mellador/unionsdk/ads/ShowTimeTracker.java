/*
 * Turns display callbacks into timing events: onShown reports the time since markStart under
 * ad_show_time and the time since creation under ad_time, and onShowFailed reports the time since
 * markStart under ad_impression_fail.
 */
package com.mellador.unionsdk.ads;

import android.os.SystemClock;

import com.mellador.unionsdk.adlistener.ShowListener;
import com.mellador.unionsdk.stats.EventReporter;

public class ShowTimeTracker implements ShowListener {
    private long startTime;
    private long createdTime;
    private String placement;

    /**
     * createdTime must come from SystemClock.uptimeMillis, since onShown subtracts it from that
     * clock.
     */
    public ShowTimeTracker(String placement, long createdTime) {
        this.createdTime = createdTime;
        this.placement = placement;
    }

    /**
     * Call this before showing; until then startTime is 0 and the reported durations equal the
     * full uptime.
     */
    public void markStart() {
        startTime = SystemClock.uptimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }
    @Override
    public void onShown(String posId, String posName) {
        // Keyed by posName, not posId.
        new EventReporter.EventBuilder("ad_show_time")
            .addParam("ID",posName)
                .setValue(SystemClock.uptimeMillis() - startTime)
                .build()
                .report();
        new EventReporter.EventBuilder("ad_time")
                .addParam("Placement",placement)
                .setValue(SystemClock.uptimeMillis() - createdTime)
                .build()
                .report();
    }

    @Override
    public void onShowFailed(String posId, String posName) {
        new EventReporter.EventBuilder("ad_impression_fail")
                .addParam("ID",posName)
                .setValue(SystemClock.uptimeMillis() - startTime)
                .build()
                .report();
    }

    /**
     * Closes are not reported.
     */
    @Override
    public void onClosed(String posId, String posName) {

    }
}
