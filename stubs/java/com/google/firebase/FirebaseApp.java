package com.google.firebase;

import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase client's app (the FCM client is not served whole here): a named set of
 * options in this process, with the messaging component that the SDK asks it for.
 */
public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private final Context context;
    private final String name;
    private final FirebaseOptions options;
    private FirebaseMessaging messaging;

    private FirebaseApp(Context context, String name, FirebaseOptions options) {
        this.context = context.getApplicationContext();
        this.name = name;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (apps.containsKey(name)) {
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        }
        FirebaseApp app = new FirebaseApp(context, name, options);
        apps.put(name, app);
        return app;
    }

    /**
     * The default app, made on first use from the app's Firebase settings in its string resources,
     * as the real client does when the process starts.
     */
    public static synchronized FirebaseApp getInstance() {
        FirebaseApp app = apps.get(DEFAULT_APP_NAME);
        if (app != null) {
            return app;
        }
        Application application = currentApplication();
        FirebaseOptions options = application == null ? null : FirebaseOptions.fromResource(application);
        if (options == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure the app has its Firebase settings.");
        }
        return initializeApp(application, options, DEFAULT_APP_NAME);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public Context getApplicationContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> type) {
        if (type == FirebaseMessaging.class) {
            if (messaging == null) {
                messaging = new FirebaseMessaging(this);
            }
            return (T) messaging;
        }
        // Any other type gives null in this stub; the real app hands out each component its
        // registered libraries provide.
        return null;
    }
}
