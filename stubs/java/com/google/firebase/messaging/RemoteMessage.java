package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the FCM client's message (not served whole here), built from the Bundle that FCM
 * delivers: its data payload and the "google." priority fields.
 */
public class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data payload: every string entry that is not one of FCM's own fields. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public int getPriority() {
        String priority = bundle.getString("google.delivered_priority");
        return toPriority(priority != null ? priority : bundle.getString("google.priority"));
    }

    public int getOriginalPriority() {
        String priority = bundle.getString("google.original_priority");
        return toPriority(priority != null ? priority : bundle.getString("google.priority"));
    }

    private static int toPriority(String priority) {
        if ("high".equals(priority)) {
            return PRIORITY_HIGH;
        }
        if ("normal".equals(priority)) {
            return PRIORITY_NORMAL;
        }
        return PRIORITY_UNKNOWN;
    }
}
