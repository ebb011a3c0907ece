/*
 * Holds the four Firebase settings, read from the app's string resources or set through the
 * builder. Unlike the Firebase client, this stub reads no database URL, storage bucket or tracking
 * id, and it offers no getApiKey, so the stored API key cannot be read back.
 */
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stand-in for the Firebase client's options (the FCM client is not served whole here): the
 * settings that identify the app to Firebase.
 */
public final class FirebaseOptions {
    private final String apiKey;
    private final String projectId;
    private final String applicationId;
    private final String gcmSenderId;

    private FirebaseOptions(Builder builder) {
        apiKey = builder.apiKey;
        projectId = builder.projectId;
        applicationId = builder.applicationId;
        gcmSenderId = builder.gcmSenderId;
    }

    /** The app's settings from its string resources, or null when it has no google_app_id. */
    public static FirebaseOptions fromResource(Context context) {
        String applicationId = getString(context, "google_app_id");
        if (applicationId == null || applicationId.isEmpty()) {
            return null;
        }
        return new Builder()
                .setApplicationId(applicationId)
                .setApiKey(getString(context, "google_api_key"))
                .setProjectId(getString(context, "project_id"))
                .setGcmSenderId(getString(context, "gcm_defaultSenderId"))
                .build();
    }

    private static String getString(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public static final class Builder {
        private String apiKey;
        private String projectId;
        private String applicationId;
        private String gcmSenderId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public FirebaseOptions build() {
            if (applicationId == null || applicationId.isEmpty()) {
                throw new IllegalStateException("ApplicationId must be set.");
            }
            return new FirebaseOptions(this);
        }
    }
}
