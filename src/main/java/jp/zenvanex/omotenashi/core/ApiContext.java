/*
 * Holds an immutable snapshot of the app viewer id, token and country. A change goes through
 * edit(), which copies all three into an Editor, and then build(), which makes a new ApiContext.
 * Because of this, a context that has already been handed out never changes. Any field may be
 * null, as when ApiClient resets to an empty context.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What ApiClient holds between requests: the app viewer id and the token and country last
 * registered.
 */
final class ApiContext {
    @Nullable private final String appViewerId;
    @Nullable private final String token;
    @Nullable private final String country;

    ApiContext(@Nullable String appViewerId, @Nullable String token, @Nullable String country) {
        this.appViewerId = appViewerId;
        this.token = token;
        this.country = country;
    }

    @Nullable
    String getAppViewerId() {
        return appViewerId;
    }

    @Nullable
    String getToken() {
        return token;
    }

    @Nullable
    String getCountry() {
        return country;
    }

    @NonNull
    Editor edit() {
        return new Editor(this);
    }

    /**
     * Starts from the source context's values, so each setter replaces only its own field. Setters
     * return this for chaining, and build can be called again to make another copy.
     */
    static final class Editor {
        @Nullable private String appViewerId;
        @Nullable private String token;
        @Nullable private String country;

        private Editor(@NonNull ApiContext context) {
            appViewerId = context.appViewerId;
            token = context.token;
            country = context.country;
        }

        @NonNull
        Editor setAppViewerId(@Nullable String appViewerId) {
            this.appViewerId = appViewerId;
            return this;
        }

        @NonNull
        Editor setToken(@Nullable String token) {
            this.token = token;
            return this;
        }

        @NonNull
        Editor setCountry(@Nullable String country) {
            this.country = country;
            return this;
        }

        @NonNull
        ApiContext build() {
            return new ApiContext(appViewerId, token, country);
        }
    }
}
