/*
 * Has one method, called when privacy consent is accepted.
 */
package com.mellador.unionsdk.callback;

/**
 * What a game registers with UnionSdkUtils.registerCallback to hear that privacy consent is given.
 */
public interface PrivacyCallback {
    void onPrivacyAccept();
}
