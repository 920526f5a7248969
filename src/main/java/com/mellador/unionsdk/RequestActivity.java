/*
 * Requests the phone, location and storage permissions that are not yet held, maps the system's
 * answer to one PermissionCallback method, then finishes.
 */
package com.mellador.unionsdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the SDK's permissions that are not held, and answers the PermissionCallback extra
 * "cb": all granted onGranted, refused onDenied, refused with "don't ask again" onRetry.
 */
public class RequestActivity extends Activity {
    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionCallback cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cb = (PermissionCallback) getIntent().getSerializableExtra("cb");
        // Only permissions not yet held are requested, so the result lists just those.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean denied = false;
        boolean neverAsk = false;
        // Any refusal sets denied. A refusal for which the system would no longer show a rationale
        // also sets neverAsk.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    neverAsk = true;
                }
            }
        }
        if (cb != null) {
            // neverAsk wins over denied: if one permission is refused plainly and another is
            // refused for good, onRetry is called. With no results at all, neither flag is set and
            // onGranted is called.
            if (neverAsk) {
                cb.onRetry();
            } else if (denied) {
                cb.onDenied();
            } else {
                cb.onGranted();
            }
        }
        finish();
    }
}
