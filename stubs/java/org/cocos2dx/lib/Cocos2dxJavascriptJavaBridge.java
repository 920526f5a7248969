package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos engine's script bridge: keeps each script it is asked to evaluate, where a
 * run or test can read it.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static int evalString(String script) {
        // Only recorded here; Cocos executes the script.
        scripts.add(script);
        Log.i("Cocos2dx", script);
        return 0;
    }
}
