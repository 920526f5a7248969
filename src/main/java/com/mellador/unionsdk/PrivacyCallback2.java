/*
 * Serializable callback with one empty hook run after privacy acceptance; subclasses override it
 * so it can travel as an Intent extra.
 */
package com.mellador.unionsdk;

import java.io.Serializable;

public class PrivacyCallback2 implements Serializable {

    private static final long serialVersionUID = 7081763076308012258L;


    public void onPrivacyAccepted() {
        // 同意之后的回调
    }
}
