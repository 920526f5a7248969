package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Umeng's analytics agent: keeps each event it is given, name and params, where a
 * run or test can read it.
 */
public class MobclickAgent {
    public static final List<Event> events = new CopyOnWriteArrayList<>();

    public static class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return params.isEmpty() ? name : name + " " + params;
        }
    }

    public static void onEvent(Context context, String eventId) {
        onEventObject(context, eventId, new HashMap<String, Object>());
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        // Nothing is sent anywhere here; Umeng's agent reports each event to its analytics
        // service.
        Event event = new Event(eventId, new HashMap<>(params));
        events.add(event);
        Log.i("MobclickAgent", event.toString());
    }
}
