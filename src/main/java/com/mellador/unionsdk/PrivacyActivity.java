/*
 * Shows a consent dialog when started and reads the PrivacyCallback2 from the intent. Either
 * button finishes the activity, and only the agree button reaches the callback.
 */
package com.mellador.unionsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks for privacy consent. Agree hands it to the PrivacyCallback2 extra "cb"; decline closes
 * without consent.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback arrives as a Serializable extra. When the starter puts none, it is null and
        // agreeing only closes the activity.
        final PrivacyCallback2 cb = (PrivacyCallback2) getIntent().getSerializableExtra("cb");
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it without one of
        // the two buttons.
        new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cb != null) {
                            cb.onPrivacyAccepted();
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.privacy_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
