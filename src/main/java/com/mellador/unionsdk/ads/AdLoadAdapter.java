/*
 * No-op LoadListener, so subclasses override only the callbacks they need; isActive reports the
 * private active flag, which starts false.
 */
package com.mellador.unionsdk.ads;

import com.mellador.unionsdk.adlistener.LoadListener;
import com.mellador.unionsdk.model.Platform;

public class AdLoadAdapter implements LoadListener {

    private boolean active = false;
    public boolean isActive(){
        return active;
    }

    @Override
    public void onComplete() {}

    @Override
    public void onPlatformLoaded(Platform platform) {}

    @Override
    public void onLoaded(String posId, String posName) {}

    @Override
    public void onLoadFailed(String posId, String posName) {}
}
