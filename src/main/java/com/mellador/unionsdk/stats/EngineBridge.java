/*
 * Connects the SDK to the hosting game engine by finding its Activity through reflection and
 * sending named callbacks into Unity or Cocos script. getCurrentActivity tries Unity first and
 * then Cocos. Whichever lookup reads its field without throwing sets engineType, and sendCallback
 * picks its delivery path from engineType. No callback is delivered until one lookup has
 * succeeded. The class also holds the application Context that EventReporter and PreferenceStore
 * read.
 */
package com.mellador.unionsdk.stats;

import android.app.Activity;
import android.content.Context;

import com.mellador.unionsdk.UnionSdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 游戏引擎桥接
 */
public class EngineBridge {

    //应用上下文
    private static Context appContext;

    public enum EngineType {
        Unity,
        CocosCreator;
    }

    /**
     * Once set, this cache is returned by getCurrentActivity with no new lookup, until
     * clearActivity or setCurrentActivity replaces it.
     */
    public static Activity currentActivity;
    private static EngineType engineType;

    /**
     * Example: in a Unity build the Unity lookup fills the cache and the Cocos branch is skipped.
     * If Unity's field still holds null, the Cocos lookup runs, fails with ClassNotFoundException,
     * and the method returns null.
     */
    public static Activity getCurrentActivity() {
        if (currentActivity == null) {
            currentActivity = findUnityActivity();
        }

        if (currentActivity == null) {
            currentActivity = findCocosActivity();
        }

        return currentActivity;
    }

    private static Activity findUnityActivity() {
        Activity aty = null;
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            // setAccessible is not called here, so a non-accessible field throws
            // IllegalAccessException, which is printed before null is returned. For a static
            // field, the Class passed to get is ignored as the receiver.
            Field field = classtype.getDeclaredField("currentActivity");
            aty = (Activity) field.get(classtype);
            // This is set even when the field holds null, so engineType can be Unity while no
            // Activity is known.
            engineType = EngineType.Unity;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
        }
        return aty;
    }

    private static Activity findCocosActivity() {
        // 使用反射获取到游戏引擎所在的Activity
        Activity aty = null;
        try {
            Class<?> classtype = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field field = classtype.getDeclaredField("sContext");
            // sContext is read through setAccessible, so a non-public field can still be reached.
            field.setAccessible(true);
            aty = (Activity) field.get(classtype);
            engineType = EngineType.CocosCreator;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
        }
        return aty;
    }

    private static boolean sendUnityMessage(String gameObjString, String functionName, String args)// 通过反射，使用 UnitySendMessage 将函数名和参数发送到对应的 GameObject 对象上
    {
        // This only checks that Unity's activity can be found. The found activity is not stored,
        // and the check is skipped whenever any activity is already cached.
        if (currentActivity == null) {
            if (findUnityActivity() == null) {
                return false;
            }
        }

        boolean supportMessage = false;
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Method message = classtype.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver argument is ignored. Logging and the
            // true result happen only after the invoke returns normally.
            message.invoke(classtype, gameObjString, functionName, args);

            String showText = "gameObj:" + gameObjString + "，function:" + functionName + ",args:" + args;
            Logger.logMessage("unity callback", showText);

            supportMessage = true;

        } catch (Throwable e) {
        }

        return supportMessage;
    }

    private static void evalCocosScript(final String value) {
        if (currentActivity == null) {
            if (findCocosActivity() == null) {
                return;
            }
        }

        Logger.logMessage("cocos callback", "value：" + value);
        try {
            Class cocos2dxActivity = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field field = cocos2dxActivity.getDeclaredField("sContext");
            field.setAccessible(true);
            // The activity is re-read here rather than taken from currentActivity, so the script
            // runs on the Cocos activity's GL thread even if the cache holds another activity.
            Object thisCocos2dxActivity = field.get(cocos2dxActivity);
            Class localClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
            final Method evalMethod = localClass.getMethod("evalString", String.class);

            // evalString is queued onto the GL thread instead of running on the caller's thread.
            // Exceptions inside the runnable are printed, not rethrown.
            Method runOnGLThread = cocos2dxActivity.getDeclaredMethod("runOnGLThread", Runnable.class);
            runOnGLThread.invoke(thisCocos2dxActivity, new Runnable() {
                @Override
                public void run() {
                    try {
                        evalMethod.invoke(null, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCallback(String callbackName, Object... objects) {
        if (engineType == EngineType.Unity) {
            // Unity receives the callback name as the method to call on the unionSdkCallback
            // object, with an empty argument string. If engineType is still null, neither branch
            // runs and nothing is sent.
            sendUnityMessage("unionSdkCallback", callbackName, "");
        } else if (engineType == EngineType.CocosCreator) {
            // Example: rewardVideoClose evaluates "unionSdkCallback.onRewardVideoClose()" 700 ms
            // later through the main handler. If that handler is null, these close callbacks are
            // not sent at all.
            if (callbackName.equals(CallbackNames.interstitialClose) || callbackName.equals(CallbackNames.rewardVideoClose)) {
                if (UnionSdkUtils.getInstance().getMainHandler() != null) {
                    UnionSdkUtils.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            evalCocosScript("unionSdkCallback." + callbackName + "()");
                        }
                    }, 700);
                }
            } else {
                evalCocosScript("unionSdkCallback." + callbackName + "()");
            }
        }
    }

    /**
     * Only the cached activity is cleared. engineType keeps its value, so callbacks stay on the
     * same engine path.
     */
    public static void clearActivity() {
        EngineBridge.currentActivity = null;
    }

    /**
     * This must run before any PreferenceStore call, because getPrefs dereferences this context.
     * EventReporter also passes it to MobclickAgent.
     */
    public static void setAppContext(Context appContext_) {
        appContext = appContext_;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the cache without the reflective lookups done by getCurrentActivity, so the result
     * can be null.
     */
    public static Activity peekActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
