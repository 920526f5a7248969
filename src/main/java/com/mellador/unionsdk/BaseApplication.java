/*
 * Keeps the running Application in a static field and hands its context to EngineBridge as soon as
 * Android creates it. Subclasses add consent-gated setup in initAfterPrivacy.
 */
package com.mellador.unionsdk;

import android.app.Application;

import com.mellador.unionsdk.stats.EngineBridge;

/**
 * The application named in the manifest: hands its context to the SDK when Android creates it.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EngineBridge.setAppContext(getApplicationContext());
    }

    /**
     * Called by UnionSdkUtils once privacy consent is given or found stored. A game's application
     * that extends this one starts here what may only run after consent.
     */
    public void initAfterPrivacy() {
    }
}
