package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the FCM client (not served whole here). It issues this install's registration
 * token for the app's sender: an id kept per install, joined to the app's options.
 */
public class FirebaseMessaging {
    private static final String PREFERENCES_NAME = "firebase_messaging_stand_in";
    private static final String KEY_INSTALLATION_ID = "installation_id";

    private final FirebaseApp app;

    public FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public Task<String> getToken() {
        // The token is built locally here; the real client gets it from FCM's servers.
        return Tasks.call(Executors.newSingleThreadExecutor(), () ->
                getInstallationId() + ":APA91b" + app.getOptions().getGcmSenderId()
                        + "-" + app.getOptions().getProjectId() + "-" + app.getOptions().getApplicationId());
    }

    private synchronized String getInstallationId() {
        SharedPreferences preferences = app.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_INSTALLATION_ID, id).commit();
        }
        return id;
    }
}
