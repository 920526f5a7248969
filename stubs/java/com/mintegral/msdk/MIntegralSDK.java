// Stand-in for the Mintegral ad SDK's MIntegralSDK used by this project.
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private volatile Map<String, String> config;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /**
     * Only copies the map, unlike Mintegral's init; the context is ignored.
     */
    public void init(Map<String, String> map, Context context) {
        config = map == null ? null : new HashMap<>(map);
    }
}
