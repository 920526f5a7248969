// Stand-in for the Tencent ad SDK's RewardVideoAD, used by this project.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean shown;
    private volatile long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Answers onError for a refused position, else onADLoad then onVideoCached. */
    public void loadAD() {
        if (standin.Refusals.gdt.contains(posId)) {
            main.post(() -> listener.onError(new AdError(5004, "no ad")));
            return;
        }
        expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
        main.post(() -> listener.onADLoad());
        main.post(() -> listener.onVideoCached());
    }

    public boolean hasShown() {
        return shown;
    }

    /** In SystemClock.elapsedRealtime() terms; 0 before a load. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /** Answers onADShow, onADExpose, onVideoComplete, onReward, then onADClose. */
    public void showAD() {
        // No video plays here and every callback follows at once, onReward included; the SDK sends
        // them as the user watches and then closes the ad.
        shown = true;
        main.post(() -> listener.onADShow());
        main.post(() -> listener.onADExpose());
        main.post(() -> listener.onVideoComplete());
        main.post(() -> listener.onReward());
        main.post(() -> listener.onADClose());
    }
}
