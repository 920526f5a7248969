/*
 * Builds and sends analytics events through Umeng's MobclickAgent. A caller creates an
 * EventBuilder with an event name, adds string parameters, optionally sets a value, then calls
 * build and report. build folds the value into the Placement or ID parameter as a range label.
 * report uses the Context held by EngineBridge.
 */
package com.mellador.unionsdk.stats;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 事件上报
 */
public class EventReporter {
    private EventBuilder builder;

    public EventReporter(EventBuilder builder) {
        this.builder = builder;
    }

    public void report() {
        if (builder != null) {
            // An event with parameters is sent as an object event, while an empty map sends only
            // the event name.
            if (builder.params.size() > 0) {
                MobclickAgent.onEventObject(EngineBridge.getAppContext(), builder.eventName, builder.params);
            } else {
                MobclickAgent.onEvent(EngineBridge.getAppContext(), builder.eventName);
            }
        }
    }

    /**
     * Maps a value to a fixed range label. 2000 has its own label: 1999 gives "1500≤x<2000", 2000
     * gives "2000=x" and 2001 gives "2000<x<3000". Every value of 4000 or more falls through to
     * the last label.
     */
    private static String bucketLabel(final long val) {
        if (val >= 0 && val < 500) {
            return "0≤x<500";
        } else if (val >= 500 && val < 1000) {
            return "500≤x<1000";
        } else if (val >= 1000 && val < 1500) {
            return "1000≤x<1500";
        } else if (val >= 1500 && val < 2000) {
            return "1500≤x<2000";
        } else if (val == 2000) {
            return "2000=x";
        } else if (val > 2000 && val < 3000) {
            return "2000<x<3000";
        } else if (val >= 3000 && val < 4000) {
            return "3000≤x<4000";
        } else {
            return "4000≤x";
        }
    }

    public static class EventBuilder {
        private String eventName;
        private HashMap<String, Object> params = new HashMap<>();
        /**
         * -1 means no value, because build adds a label only when value is 0 or more.
         */
        private long value = -1;

        public EventBuilder(String eventName) {
            this.eventName = eventName;
        }

        public EventBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public HashMap<String, Object> getParams() {
            return params;
        }

        public long getValue() {
            return value;
        }

        public String getEventName() {
            return eventName;
        }

        /**
         * The caller's map is kept by reference, so later addParam and build calls write into that
         * same map.
         */
        public EventBuilder setParams(HashMap<String, Object> params) {
            this.params = params;
            return this;
        }

        public EventBuilder setValue(long value) {
            this.value = value;
            return this;
        }

        public EventReporter build() {
            // Placement takes precedence over ID. For example, Placement "p1" with value 750
            // becomes "p1_500≤x<1000", and with neither key the value is not reported. Calling
            // build twice appends the label twice.
            if (value >= 0) {
                String valStr = bucketLabel(value);
                if (params.containsKey("Placement")) {
                    params.put("Placement", params.get("Placement") + "_" + valStr);
                } else if (params.containsKey("ID")) {
                    params.put("ID", params.get("ID") + "_" + valStr);
                }
            }
            return new EventReporter(this);
        }
    }
}
