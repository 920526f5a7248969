package com.mellador.unionsdk.ads;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * The download listener that Pangle's ads are given for app-download interactions.
 */
public class AdDownloadListener implements TTAppDownloadListener {
}
