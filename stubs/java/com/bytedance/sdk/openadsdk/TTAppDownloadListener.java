package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK's TTAppDownloadListener used by this project: the download
 * listener type the ads accept. The stand-in only stores it and never calls it.
 */
public interface TTAppDownloadListener {
}
